/*
 * Defines registry keys for two damage types. source builds a damage source at runtime by
 * resolving one of those keys through the level's registry access.
 */
package cyou.rimuru.shootingstardemo.registry;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_8110;

public final class ModDamageTypes {

    public static final class_5321<class_8110> SHOOTING_STAR = key("shooting_star");

    public static final class_5321<class_8110> SHOOTING_STAR_HIT = key("shooting_star_hit");

    private ModDamageTypes() {
    }

    private static class_5321<class_8110> key(String name) {
        // Only creates a key; the damage type itself is looked up later in source.
        return class_5321.method_29179(class_7924.field_42534,
                new class_2960("shooting_star_demo", name));
    }

    public static class_1282 source(class_3218 level, class_5321<class_8110> type,
            class_1297 attacker) {
        // The same attacker fills both entity arguments of class_1282.
        return new class_1282(
                level.method_30349().method_46762(class_7924.field_42534).method_46747(type),
                attacker, attacker);
    }
}
