// Stand-in for Minecraft's TooltipContext (class_1836): how a tooltip is being shown.
package net.minecraft;

public final class class_1836 {
    /** Host: the ordinary, non-advanced tooltip. */
    public static final class_1836 BASIC = new class_1836();

    private class_1836() {
    }
}
