// Stand-in for the Paper server API, not the real server (see README): a velocity.
package org.bukkit.util;

public record Vector(double x, double y, double z) {}
