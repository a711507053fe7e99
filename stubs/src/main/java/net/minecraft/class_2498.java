// Stand-in for Minecraft's BlockSoundGroup (class_2498): which set of sounds a block makes.
package net.minecraft;

public final class class_2498 {
    static final class_2498 field_11544 = new class_2498();
    public static final class_2498 field_22150 = new class_2498();
    public static final class_2498 field_27197 = new class_2498();

    private class_2498() {
    }
}
