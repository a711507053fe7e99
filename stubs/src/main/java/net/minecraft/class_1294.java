// Stand-in for Minecraft's StatusEffects (class_1294): the effects the mod names.
package net.minecraft;

public final class class_1294 {
    /** Resistance: each level takes a fifth off the damage taken, so level five takes none. */
    public static final class_1291 field_5907 = new class_1291("resistance");
    public static final class_1291 field_5918 = new class_1291("fire_resistance");
    /** Slow falling: a falling entity sinks slowly. */
    public static final class_1291 field_5906 = new class_1291("slow_falling");

    private class_1294() {
    }
}
