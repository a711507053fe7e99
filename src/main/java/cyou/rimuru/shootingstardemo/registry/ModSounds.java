/*
 * Registers fifty-two sound events under the shooting_star_demo namespace, grouped in blocks by
 * the prefixes STAR, STAR_RG, GUNGNIR, STARS and WS. Each field calls register during static
 * initialization. register builds an id from the name, creates the event with
 * class_3414.method_47908, registers it in class_7923.field_41172 and returns the registered
 * value. The empty init method only loads the class, so all registrations run at the moment the
 * caller chooses.
 */
package cyou.rimuru.shootingstardemo.registry;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

public final class ModSounds {

    /**
     * STAFF_SELECT sits in the first block but has no STAR prefix; its path is staff_select.
     */
    public static final class_3414 STAFF_SELECT = register("staff_select");
    public static final class_3414 STAR_ARM = register("star_arm");
    public static final class_3414 STAR_PRESS = register("star_press");
    public static final class_3414 STAR_LOCK = register("star_lock");
    public static final class_3414 STAR_COUNTDOWN = register("star_countdown");
    public static final class_3414 STAR_ASCENT = register("star_ascent");
    public static final class_3414 STAR_GUN = register("star_gun");
    public static final class_3414 STAR_FIRE = register("star_fire");
    public static final class_3414 STAR_IMPACT = register("star_impact");
    public static final class_3414 STAR_BEAM = register("star_beam");
    public static final class_3414 STAR_COLLAPSE = register("star_collapse");
    public static final class_3414 STAR_AFTER = register("star_after");
    public static final class_3414 STAR_EVAC = register("star_evac");

    /**
     * The STAR_RG entries reuse the arm, press, collapse and after names of the first block, with
     * rg added to the path, so each has a distinct id.
     */
    public static final class_3414 STAR_RG_ARM = register("star_rg_arm");
    public static final class_3414 STAR_RG_PRESS = register("star_rg_press");
    public static final class_3414 STAR_RG_COLLAPSE = register("star_rg_collapse");
    public static final class_3414 STAR_RG_AFTER = register("star_rg_after");

    /**
     * The thirteen GUNGNIR entries share the gungnir_ path prefix. The constant name and the path
     * always match apart from case.
     */
    public static final class_3414 GUNGNIR_MARK = register("gungnir_mark");
    public static final class_3414 GUNGNIR_COUNTDOWN = register("gungnir_countdown");
    public static final class_3414 GUNGNIR_ASCENT = register("gungnir_ascent");
    public static final class_3414 GUNGNIR_RING = register("gungnir_ring");
    public static final class_3414 GUNGNIR_LOAD = register("gungnir_load");
    public static final class_3414 GUNGNIR_SPIN = register("gungnir_spin");
    public static final class_3414 GUNGNIR_RELEASE = register("gungnir_release");
    public static final class_3414 GUNGNIR_FLIGHT = register("gungnir_flight");
    public static final class_3414 GUNGNIR_HUSH = register("gungnir_hush");
    public static final class_3414 GUNGNIR_CRACK = register("gungnir_crack");
    public static final class_3414 GUNGNIR_BOOM = register("gungnir_boom");
    public static final class_3414 GUNGNIR_WIND = register("gungnir_wind");
    public static final class_3414 GUNGNIR_HUM = register("gungnir_hum");

    /**
     * The twelve STARS entries use the stars_ prefix. They are distinct from the star_ entries
     * above, because the paths differ by one letter.
     */
    public static final class_3414 STARS_MARK = register("stars_mark");
    public static final class_3414 STARS_COUNTDOWN = register("stars_countdown");
    public static final class_3414 STARS_LOCK = register("stars_lock");
    public static final class_3414 STARS_ASCENT = register("stars_ascent");
    public static final class_3414 STARS_ARRAY = register("stars_array");
    public static final class_3414 STARS_FIRE = register("stars_fire");
    public static final class_3414 STARS_RETURN = register("stars_return");
    public static final class_3414 STARS_FALL = register("stars_fall");
    public static final class_3414 STARS_LAND = register("stars_land");
    public static final class_3414 STARS_LINK = register("stars_link");
    public static final class_3414 STARS_FINALE = register("stars_finale");
    public static final class_3414 STARS_HUM = register("stars_hum");

    /**
     * The ten WS entries use the ws_ path prefix, keeping their ids apart from the other groups.
     */
    public static final class_3414 WS_WARP_IN = register("ws_warp_in");
    public static final class_3414 WS_WARP_OUT = register("ws_warp_out");
    public static final class_3414 WS_HOVER = register("ws_hover");
    public static final class_3414 WS_OPEN = register("ws_open");
    public static final class_3414 WS_INFO_OPEN = register("ws_info_open");
    public static final class_3414 WS_INFO_CLOSE = register("ws_info_close");
    public static final class_3414 WS_BIND = register("ws_bind");
    public static final class_3414 WS_BOUND = register("ws_bound");
    public static final class_3414 WS_DENY = register("ws_deny");
    public static final class_3414 WS_SHATTER = register("ws_shatter");

    private ModSounds() {
    }

    /**
     * The same id serves as both the event's own id and its registry key, so the two cannot
     * diverge. For example, register("star_gun") yields shooting_star_demo:star_gun for both.
     */
    private static class_3414 register(String name) {
        class_2960 id = new class_2960("shooting_star_demo", name);
        return class_2378.method_10230(class_7923.field_41172, id, class_3414.method_47908(id));
    }

    /**
     * Touching any ModSounds field has the same effect as calling this, since every field is
     * assigned in the static initializer.
     */
    public static void init() {
    }
}
