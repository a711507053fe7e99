/*
 * Builds four blocks from property builder chains and registers them in class_7923.field_41175
 * under the shooting_star_demo namespace. Registration happens in static initializers, so it runs
 * when the class is first touched. The empty init method exists to trigger that. ModItems reads
 * these fields to make block items, and that access also initializes this class before the values
 * are used.
 */
package cyou.rimuru.shootingstardemo.registry;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2498;
import net.minecraft.class_2960;
import net.minecraft.class_3619;
import net.minecraft.class_3620;
import net.minecraft.class_4970;
import net.minecraft.class_7923;

public final class ModBlocks {

    /**
     * GUNGNIR_HULL is a TungstenBlock, so its mining speed is divided by 30 or by 100 depending on
     * the tool and the tag. Its method_9629 values (150, 3600) are three times the 50 and 1200 the
     * other three blocks use.
     */
    public static final class_2248 GUNGNIR_HULL = class_2378.method_10230(
            class_7923.field_41175, new class_2960("shooting_star_demo", "gungnir_hull"),
            new TungstenBlock(class_4970.class_2251.method_9637()
                    .method_9629(150.0F, 3600.0F)
                    .method_31710(class_3620.field_16009)
                    .method_9626(class_2498.field_22150)
                    .method_29292()
                    .method_26235(class_2246::method_26114)
                    .method_50012(class_3619.field_15972)));

    /**
     * GUNGNIR_SEAM and STAR_CORE are separate ConnectedBlock instances. Because connection
     * compares block identity, the two never join when placed side by side.
     */
    public static final class_2248 GUNGNIR_SEAM = class_2378.method_10230(
            class_7923.field_41175, new class_2960("shooting_star_demo", "gungnir_seam"),
            new ConnectedBlock(class_4970.class_2251.method_9637()
                    .method_9629(50.0F, 1200.0F)
                    .method_31710(class_3620.field_15987)
                    .method_9626(class_2498.field_22150)
                    .method_9631(state -> 12)
                    .method_26249((state, level, pos) -> true)
                    .method_29292()
                    .method_26235(class_2246::method_26114)
                    .method_50012(class_3619.field_15972)));

    /**
     * Differs from GUNGNIR_SEAM in its method_31710 and method_9626 arguments and in a method_9631
     * value of 15 instead of 12.
     */
    public static final class_2248 STAR_CORE = class_2378.method_10230(
            class_7923.field_41175, new class_2960("shooting_star_demo", "star_core"),
            new ConnectedBlock(class_4970.class_2251.method_9637()
                    .method_9629(50.0F, 1200.0F)
                    .method_31710(class_3620.field_16014)
                    .method_9626(class_2498.field_27197)
                    .method_9631(state -> 15)
                    .method_26249((state, level, pos) -> true)
                    .method_29292()
                    .method_26235(class_2246::method_26114)
                    .method_50012(class_3619.field_15972)));

    /**
     * STAR_TRACE is a plain class_2248, so it carries no side properties. Otherwise it shares
     * STAR_CORE's settings, apart from a method_9631 value of 10.
     */
    public static final class_2248 STAR_TRACE = class_2378.method_10230(
            class_7923.field_41175, new class_2960("shooting_star_demo", "star_trace"),
            new class_2248(class_4970.class_2251.method_9637()
                    .method_9629(50.0F, 1200.0F)
                    .method_31710(class_3620.field_16014)
                    .method_9626(class_2498.field_27197)
                    .method_9631(state -> 10)
                    .method_26249((state, level, pos) -> true)
                    .method_29292()
                    .method_26235(class_2246::method_26114)
                    .method_50012(class_3619.field_15972)));

    private ModBlocks() {
    }

    /**
     * Calling this loads the class, which runs the static registrations above.
     */
    public static void init() {
    }
}
