// Stand-in for the Paper server API, not the real server (see README): the potion effects the plug-in gives.
package org.bukkit.potion;

public enum PotionEffectType { SPEED, SLOWNESS, HASTE, STRENGTH, REGENERATION, RESISTANCE, SATURATION, LUCK }
