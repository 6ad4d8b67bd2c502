// Stand-in for the Paper server API, not the real server (see README): a potion effect: its type, ticks left and amplifier (0 is level I).
package org.bukkit.potion;

public record PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient,
                           boolean particles, boolean icon) {

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) {
        this(type, duration, amplifier, ambient, particles, particles);
    }

    @Override
    public String toString() { return type + " " + (amplifier + 1) + " (" + duration + " ticks)"; }
}
