// Stand-in for the Paper server API, not the real server (see README): an enchantment that an item can carry.
package org.bukkit.enchantments;

public enum Enchantment { SILK_TOUCH }
