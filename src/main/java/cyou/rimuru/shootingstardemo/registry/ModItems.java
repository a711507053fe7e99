/*
 * Registers five items in class_7923.field_41178: the STELLAR_REMOTE MagicItem, bound to
 * ModSkills.STELLAR_REMOTE, and four class_1747 items wrapping blocks from ModBlocks. init then
 * registers an item group listing all five and also adds the remote to an existing group. The item
 * fields are set during static initialization, which completes before init runs, so the lambdas in
 * init always see registered items.
 */
package cyou.rimuru.shootingstardemo.registry;

import cyou.rimuru.shootingstardemo.magic.MagicItem;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1814;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7706;
import net.minecraft.class_7923;

public final class ModItems {

    /**
     * Reading ModSkills.STELLAR_REMOTE here initializes ModSkills, so the skill set exists before
     * the item holding it is built.
     */
    public static final class_1792 STELLAR_REMOTE = class_2378.method_10230(
            class_7923.field_41178, new class_2960("shooting_star_demo", "stellar_remote"),
            new MagicItem(ModSkills.STELLAR_REMOTE, new class_1792.class_1793()
                    .method_7889(1)
                    .method_7894(class_1814.field_8904)
                    .method_24359()));

    /**
     * Each block item reuses its block's path, so the item and the block share an id such as
     * shooting_star_demo:star_core.
     */
    public static final class_1792 STAR_CORE = class_2378.method_10230(
            class_7923.field_41178, new class_2960("shooting_star_demo", "star_core"),
            new class_1747(ModBlocks.STAR_CORE, new class_1792.class_1793()));

    public static final class_1792 GUNGNIR_HULL = class_2378.method_10230(
            class_7923.field_41178, new class_2960("shooting_star_demo", "gungnir_hull"),
            new class_1747(ModBlocks.GUNGNIR_HULL, new class_1792.class_1793()));

    public static final class_1792 GUNGNIR_SEAM = class_2378.method_10230(
            class_7923.field_41178, new class_2960("shooting_star_demo", "gungnir_seam"),
            new class_1747(ModBlocks.GUNGNIR_SEAM, new class_1792.class_1793()));

    public static final class_1792 STAR_TRACE = class_2378.method_10230(
            class_7923.field_41178, new class_2960("shooting_star_demo", "star_trace"),
            new class_1747(ModBlocks.STAR_TRACE, new class_1792.class_1793()));

    private ModItems() {
    }

    public static void init() {
        // The group's registry id and its translation key both use shooting_star_demo. The icon
        // supplier builds a fresh stack of STELLAR_REMOTE each time it is called.
        class_2378.method_10230(class_7923.field_44687,
                new class_2960("shooting_star_demo", "shooting_star_demo"),
                FabricItemGroup.builder()
                        .method_47321(class_2561.method_43471("itemGroup.shooting_star_demo"))
                        .method_47320(() -> new class_1799(STELLAR_REMOTE))
                        .method_47317((parameters, output) -> {
                            // Entries are added in this order, which is the order they are listed
                            // in the group.
                            output.method_45421(STELLAR_REMOTE);
                            output.method_45421(STAR_CORE);
                            output.method_45421(GUNGNIR_HULL);
                            output.method_45421(GUNGNIR_SEAM);
                            output.method_45421(STAR_TRACE);
                        })
                        .method_47324());

        // Only the remote is added to class_7706.field_40202, so it appears there as well as in
        // the mod's own group.
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40202)
                .register(entries -> entries.method_45421(STELLAR_REMOTE));
    }
}
