// Stand-in for Minecraft's Blocks (class_2246): the vanilla blocks the mod names, registered under their ids.
package net.minecraft;

public final class class_2246 {
    public static final class_2248 field_10124 = register("air", new class_2248(class_4970.class_2251.air()));
    public static final class_2248 field_10566 = register("dirt");
    public static final class_2248 field_10253 = register("coarse_dirt");
    public static final class_2248 field_10255 = register("gravel");
    public static final class_2248 field_27165 = register("tuff");
    public static final class_2248 field_27114 = register("calcite");
    public static final class_2248 field_29031 = register("cobbled_deepslate");
    public static final class_2248 field_22091 = register("basalt");
    public static final class_2248 field_29032 = register("smooth_basalt");
    public static final class_2248 field_23869 = register("blackstone");
    public static final class_2248 field_10092 = register("magma_block");
    public static final class_2248 field_10540 = register("obsidian");
    public static final class_2248 field_22423 = register("crying_obsidian");
    public static final class_2248 field_27159 = register("amethyst_block");

    private class_2246() {
    }

    private static class_2248 register(String id) {
        // Every block registered this way gets hardness 1.5 and resistance 6.0, unlike Minecraft,
        // where dirt, gravel and obsidian, for example, differ.
        return register(id, new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    }

    private static class_2248 register(String id, class_2248 block) {
        return class_2378.method_10230(class_7923.field_41175, new class_2960("minecraft", id), block);
    }

    public static Boolean method_26114(class_2680 state, class_1922 world, class_2338 pos, class_1299<?> type) {
        return false;
    }
}
