package cyou.rimuru.shootingstardemo.registry;

import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

public final class ModItemTags {

    /** Items that may mine tungsten blocks at the correct-tool rate. */
    public static final class_6862<class_1792> TUNGSTEN_HARVESTERS = class_6862.method_40092(
            class_7924.field_41197, new class_2960("shooting_star_demo", "needs_netherite_tool"));

    private ModItemTags() {
    }
}
