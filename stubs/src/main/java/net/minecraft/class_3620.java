// Stand-in for Minecraft's MapColor (class_3620): which map colour a block is drawn in.
package net.minecraft;

public final class class_3620 {
    static final class_3620 field_16008 = new class_3620();
    public static final class_3620 field_16009 = new class_3620();
    public static final class_3620 field_15987 = new class_3620();
    public static final class_3620 field_16014 = new class_3620();

    private class_3620() {
    }
}
