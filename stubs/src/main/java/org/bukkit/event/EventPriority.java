// Stand-in for the Paper server API, not the real server (see README): the order in which handlers run, first to last.
package org.bukkit.event;

public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
