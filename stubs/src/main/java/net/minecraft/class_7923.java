// Stand-in for Minecraft's Registries (class_7923): the static registries the mod names, with the few vanilla items
// the stand-in knows (air and two pickaxes, which mine #minecraft:mineable/pickaxe).
package net.minecraft;

public final class class_7923 {
    public static final class_2378<class_2248> field_41175 = new class_2378<>(
            class_5321.ofRegistry(new class_2960("minecraft", "block")), "blocks");
    public static final class_2378<class_1792> field_41178 = new class_2378<>(class_7924.field_41197, "items");
    public static final class_2378<class_3414> field_41172 = new class_2378<>(
            class_5321.ofRegistry(new class_2960("minecraft", "sound_event")), "sound_events");
    public static final class_2378<class_1761> field_44687 = new class_2378<>(
            class_5321.ofRegistry(new class_2960("minecraft", "item_group")), "item_groups");

    /**
     * Only air and these two pickaxes are registered as items in this stub, while the game's item
     * registry holds every vanilla item. Any other vanilla item id is therefore absent here.
     */
    static final class_1792 AIR_ITEM = item("air", new class_1792.class_1793());

    static {
        class_6862<class_2248> pickaxe = class_6862.method_40092(field_41175.key(), new class_2960("minecraft", "mineable/pickaxe"));
        item("diamond_pickaxe", new class_1792.class_1793().method_7889(1).tool(pickaxe, 8.0F));
        item("netherite_pickaxe", new class_1792.class_1793().method_7889(1).method_24359().tool(pickaxe, 9.0F));
    }

    private class_7923() {
    }

    private static class_1792 item(String id, class_1792.class_1793 settings) {
        return class_2378.method_10230(field_41178, new class_2960("minecraft", id), new class_1792(settings));
    }
}
