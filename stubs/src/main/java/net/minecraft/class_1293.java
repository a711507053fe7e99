// Stand-in for Minecraft's StatusEffectInstance (class_1293): an effect with its remaining duration and amplifier.
package net.minecraft;

public final class class_1293 {
    private final class_1291 effect;
    private int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean showParticles;

    public class_1293(class_1291 effect, int duration, int amplifier, boolean ambient, boolean showParticles, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.showParticles = showParticles;
    }

    /** Host: the effect. */
    public class_1291 effect() {
        return effect;
    }

    /** Host: the level minus one. */
    public int amplifier() {
        return amplifier;
    }

    /** Host: whether the effect came from a beacon-like source, shown faintly. */
    public boolean ambient() {
        return ambient;
    }

    /** Host: whether particles show. */
    public boolean showParticles() {
        return showParticles;
    }

    /** One tick passes; false once it has run out. */
    boolean tick() {
        return --duration > 0;
    }

    /** Whether this one should replace {@code old}: stronger, or as strong and longer. */
    boolean beats(class_1293 old) {
        return amplifier > old.amplifier || amplifier == old.amplifier && duration > old.duration;
    }
}
