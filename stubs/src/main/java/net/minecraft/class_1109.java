// Stand-in for Minecraft's PositionedSoundInstance (class_1109): a sound event played at a place (or at the listener).
// The place and fall-off are taken and not kept: the stand-in's engine plays every sound at the listener.
package net.minecraft;

public class class_1109 implements class_1113 {
    private final class_2960 id;
    private final class_3419 category;
    private final class_5819 random;
    private final boolean looping;
    private final int delay;
    protected class_1111 field_5444;
    protected float field_5442;
    protected float field_5441;

    public class_1109(class_2960 id, class_3419 category, float volume, float pitch, class_5819 random, boolean looping,
                      int delay, class_1113.class_1114 attenuation, double x, double y, double z, boolean relative) {
        this.id = id;
        this.category = category;
        this.field_5442 = volume;
        this.field_5441 = pitch;
        this.random = random;
        this.looping = looping;
        this.delay = delay;
    }

    /** A sound heard as-is wherever the listener is (interface sounds). */
    public static class_1109 method_4757(class_3414 sound, float pitch, float volume) {
        return new class_1109(sound.method_14833(), class_3419.field_15250, volume, pitch, class_1113.method_43221(),
                false, 0, class_1113.class_1114.field_5478, 0, 0, 0, true);
    }

    @Override
    public class_1146 method_4783(class_1144 manager) {
        class_1146 set = manager.method_4869(id);
        field_5444 = set == null ? class_1144.field_5592 : set.pick(random, manager);
        return set;
    }

    @Override
    public class_2960 id() {
        return id;
    }

    @Override
    public class_1111 sound() {
        return field_5444;
    }

    @Override
    public class_3419 category() {
        return category;
    }

    /** The instance's volume scaled by the chosen sound's own. */
    @Override
    public float volume() {
        return field_5442 * (field_5444 == null ? 1 : field_5444.method_4771());
    }

    @Override
    public float pitch() {
        return field_5441 * (field_5444 == null ? 1 : field_5444.method_4772());
    }

    @Override
    public boolean looping() {
        return looping;
    }

    @Override
    public int delay() {
        return delay;
    }

    @Override
    public String toString() {
        return id + " (" + category.name + ", volume " + field_5442 + ", pitch " + field_5441 + ")";
    }
}
