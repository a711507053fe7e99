package cyou.rimuru.shootingstardemo.star;

import cyou.rimuru.shootingstardemo.registry.ModDamageTypes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * The shooting star's way of killing what it touches, and of keeping struck mobs dead for a while
 * afterwards.
 */
public final class Erasure {
    /** How many killing blows an erasure deals at most. */
    private static final int BLOWS = 16;
    /** How many ticks struck mobs are watched after the touch. */
    private static final int WATCH = 20 * 20;
    /** The damage of each blow. */
    private static final float DAMAGE = 1.0E30f;

    /**
     * Mobs in this list are erased again on every call to tick.
     */
    private static final List<Watch> WATCHED = new ArrayList<>();

    /**
     * left is a one-element array so the record's counter can be counted down and reset in place.
     */
    private record Watch(class_1309 victim, class_3222 attacker, int[] left) {
    }

    private Erasure() {
    }

    /**
     * Deals {@code damage} as the shooting star's hit; infinite damage erases the victim instead.
     *
     * @param attacker the player behind the hit, or {@code null}
     */
    public static void hit(class_3218 level, class_1309 victim, class_3222 attacker, float damage) {
        // Only exact positive infinity takes the erase path; every other amount is dealt as an
        // ordinary hit.
        if (damage == Float.POSITIVE_INFINITY) {
            strike(level, victim, attacker);
            return;
        }
        // An absent or removed attacker is passed on as null.
        victim.method_5643(ModDamageTypes.source(level, ModDamageTypes.SHOOTING_STAR_HIT,
                attacker == null || attacker.method_31481() ? null : attacker), damage);
    }

    /**
     * Erases the victim and, unless it is a player or already removed, keeps erasing it for
     * {@link #WATCH} ticks.
     */
    public static void strike(class_3218 level, class_1309 victim, class_3222 attacker) {
        erase(level, victim, attacker);

        if (victim instanceof class_1657 || victim.method_31481()) {
            return;
        }
        // Striking a mob that is already watched resets its count instead of adding a second
        // watch.
        for (Watch watch : WATCHED) {
            if (watch.victim == victim) {
                watch.left[0] = WATCH;
                return;
            }
        }
        WATCHED.add(new Watch(victim, attacker, new int[]{WATCH}));
    }

    private static void erase(class_3218 level, class_1309 victim, class_3222 attacker) {
        class_1282 source = ModDamageTypes.source(level, ModDamageTypes.SHOOTING_STAR,
                attacker == null || attacker.method_31481() ? null : attacker);
        // Blows stop as soon as the victim is no longer alive, so at most 16 are dealt.
        for (int i = 0; i < BLOWS && victim.method_5805(); i++) {
            victim.field_6008 = 0;
            victim.method_5643(source, DAMAGE);
            // a blow that did not kill is followed by a forced death.
            if (victim.method_5805()) {
                victim.method_6033(0.0f);
                victim.method_6078(source);
            }
        }
        // anything but a player that survived every blow is discarded.
        if (victim.method_5805() && !(victim instanceof class_1657)) {
            victim.method_5650(class_1297.class_5529.field_26998);
        }
    }

    public static void tick(MinecraftServer server) {
        Iterator<Watch> it = WATCHED.iterator();
        while (it.hasNext()) {
            Watch watch = it.next();
            class_1309 victim = watch.victim;
            // Victims that are already removed are dropped before anything else is done to them.
            if (victim.method_31481()) {
                it.remove();
                continue;
            }
            if (victim.method_5805() && victim.method_37908() instanceof class_3218 level) {
                erase(level, victim, watch.attacker);
            }
            // WATCH is 400 ticks, which is 20 seconds at 20 ticks a second, counted from the last
            // strike.
            if (--watch.left[0] <= 0) {
                // the watch is over: whatever is left of the victim is discarded.
                if (!victim.method_31481()) {
                    victim.method_5650(class_1297.class_5529.field_26998);
                }
                it.remove();
            }
        }
    }
}
