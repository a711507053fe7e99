// Stand-in for Minecraft's FluidTags (class_3486): the fluid tag the mod names.
package net.minecraft;

public final class class_3486 {
    public static final class_6862<class_3611> field_15518 = class_6862.method_40092(
            class_5321.ofRegistry(new class_2960("minecraft", "fluid")), new class_2960("minecraft", "lava"));

    private class_3486() {
    }
}
