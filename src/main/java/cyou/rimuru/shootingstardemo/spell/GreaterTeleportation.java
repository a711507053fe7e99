package cyou.rimuru.shootingstardemo.spell;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2818;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3486;
import net.minecraft.class_3532;
import net.minecraft.class_4048;
import net.minecraft.class_4076;
import net.minecraft.server.MinecraftServer;

/**
 * Lifts the caster into the sky above a spot on their side of a target, facing it, and holds
 * them weightless for a while. Players who may fly are set flying; those who cannot are given
 * Slow Falling long enough to reach the ground.
 *
 * <p>The weightless state is marked with a tag, so a player who logs out mid-hold is released
 * when they join again.
 */
public final class GreaterTeleportation {
    /** Height above the tallest nearby ground at which the caster arrives. */
    public static final double ALTITUDE = 48.0;

    // destination selection: spacing of the columns sampled around a spot, and the headings tried
    private static final int AROUND = 8;
    /**
     * Tried in this order, alternating sides and widening by 20 degrees up to 60. The first
     * heading whose column has a clear spot wins, so the unturned heading is preferred.
     */
    private static final double[] TURNS = {0, 20, -20, 40, -40, 60, -60};

    /** Speed toward the ground under Slow Falling, blocks a tick. */
    private static final double SLOW_FALL = 0.45;
    /** Ticks of Slow Falling beyond the estimated length of the fall. */
    private static final int SLOW_FALL_LEAD = 100;
    /** Ticks after the hold begins during which standing on the ground does not end it. */
    private static final int SETTLE = 20;

    /** What the hold stores per caster: when it began, and the tick by which it ends. */
    private record Hold(int since, int until) {
    }

    /**
     * Unlike HELD, this tag stays on the player across a logout; onJoin looks for it.
     */
    private static final String WEIGHTLESS_TAG = "shooting_star_demo.weightless";
    /**
     * Keyed by player UUID, so each player has at most one hold. Static, so SpellEngine.clear
     * empties it when the server stops.
     */
    private static final Map<UUID, Hold> HELD = new HashMap<>();

    private GreaterTeleportation() {
    }

    /**
     * Carries {@code caster}, when they stand within {@code distance} blocks of {@code target},
     * into the sky {@code range} blocks from it. Returns where they arrived, or null with nothing
     * disturbed when they are not within the distance or no clear spot in the sky is found.
     */
    public static class_243 lift(class_3222 caster, class_243 target, double distance, double range, int ticks) {
        // No reach at all, or already outside it: nothing to do.
        if (distance <= 0 || Math.hypot(caster.method_23317() - target.field_1352,
                caster.method_23321() - target.field_1350) >= distance) {
            // Only the horizontal gap counts, and a caster exactly at distance is outside. A
            // distance of zero or less always returns here.
            return null;
        }
        class_243 destination = destination(caster, target, range);
        if (destination == null) {
            return null;
        }

        class_3218 level = caster.method_51469();
        double dx = target.field_1352 - destination.field_1352;
        double dz = target.field_1350 - destination.field_1350;
        // Measured from the eye rather than the feet, so the pitch points the gaze at the target.
        double dy = target.field_1351 - (destination.field_1351 + caster.method_5751());
        // face the target from the new spot
        float yRot = (float) (class_3532.method_15349(dz, dx) * 57.2957763671875) - 90.0F;
        float xRot = (float) -(class_3532.method_15349(dy, Math.sqrt(dx * dx + dz * dz)) * 57.2957763671875);

        // Leave any mount and stop gliding before the jump.
        if (caster.method_5765()) {
            caster.method_5848();
        }
        if (caster.method_6128()) {
            caster.method_23670();
        }

        caster.method_48105(level, destination.field_1352, destination.field_1351, destination.field_1350,
                Set.of(), yRot, xRot);
        caster.method_38785();

        // A player who may fly arrives flying, and the client is told so.
        if (caster.method_31549().field_7478) {
            caster.method_31549().field_7479 = true;
            caster.method_7355();
        }
        // The hold starts after the teleport, so slowFall measures the drop from the new height.
        hold(caster, ticks);
        return destination;
    }

    /** Releases the players whose hold has ended. */
    public static void tick(MinecraftServer server) {
        if (HELD.isEmpty()) {
            return;
        }
        // The same server tick counter that hold() stamps each Hold with.
        int tick = server.method_3780();
        Iterator<Map.Entry<UUID, Hold>> held = HELD.entrySet().iterator();
        while (held.hasNext()) {
            Map.Entry<UUID, Hold> entry = held.next();
            Hold hold = entry.getValue();
            class_3222 player = server.method_3760().method_14602(entry.getKey());

            // Offline: forget them; the tag is cleared by onJoin when they return.
            if (player == null) {
                // Removing through the iterator is what lets entries drop mid-loop without a
                // ConcurrentModificationException.
                held.remove();
                continue;
            }
            // Held while the deadline has not passed and the player is alive, and either still
            // in the air or within the settle window after the hold began.
            if (tick < hold.until() && player.method_5805()
                    && (!player.method_24828() || tick - hold.since() <= SETTLE)) {
                // Example: a hold from tick 100 until 300 survives standing on ground at tick 115
                // but is released at tick 121. Death, or reaching tick 300, releases at once.
                continue;
            }
            release(player);
            held.remove();
        }
    }

    /** Forgets every pending release without running it. */
    public static void clear() {
        // Neither gravity nor tags are touched here; a player who still carries the tag is
        // released by onJoin the next time they join.
        HELD.clear();
    }

    /** Releases a player who joins still tagged weightless. */
    public static void onJoin(class_3222 player) {
        if (player.method_5752().contains(WEIGHTLESS_TAG)) {
            release(player);
        }
    }

    /**
     * Where to arrive: in the sky {@code range} blocks from the target, on the caster's side of
     * it, turning the heading step by step until a column has a clear spot. Null if none does.
     */
    private static class_243 destination(class_3222 caster, class_243 target, double range) {
        // Y is zeroed so a height difference does not skew the heading.
        class_243 toCaster = new class_243(caster.method_23317() - target.field_1352, 0.0,
                caster.method_23321() - target.field_1350);
        // Too close to tell a heading: use the way the caster faces.
        class_243 away = toCaster.method_1027() >= 1.0 ? toCaster.method_1029() :
                new class_243(Math.sin(Math.toRadians(caster.method_36454())), 0.0,
                        -Math.cos(Math.toRadians(caster.method_36454())));
        for (double turn : TURNS) {
            double radians = Math.toRadians(turn);
            // Rotates the heading by turn degrees in the horizontal plane; every try still lands
            // range blocks from the target.
            double ax = away.field_1352 * Math.cos(radians) - away.field_1350 * Math.sin(radians);
            double az = away.field_1352 * Math.sin(radians) + away.field_1350 * Math.cos(radians);
            class_243 spot = sky(caster, target.field_1352 + ax * range, target.field_1350 + az * range);
            if (spot != null) {
                return spot;
            }
        }
        return null;
    }

    /** A clear spot in the sky above {@code x,z}, {@link #ALTITUDE} above the ground around it. */
    private static class_243 sky(class_3222 caster, double x, double z) {
        class_3218 level = caster.method_51469();
        int bx = class_3532.method_15357(x);
        int bz = class_3532.method_15357(z);
        int topmost = land(level, bx, bz);
        // No ground, or lava underfoot: not a place to come down.
        if (topmost <= level.method_31607() || level.method_8316(new class_2338(bx, topmost - 1, bz))
                .method_15767(class_3486.field_15518)) {
            return null;
        }
        // Clear the tallest column sampled around the spot.
        int highest = topmost;
        // Offsets -8, 0 and 8 on each axis give nine columns over a 16-block square, the centre
        // included, so the arrival clears nearby peaks, not just the spot below.
        for (int dx = -AROUND; dx <= AROUND; dx += AROUND) {
            for (int dz = -AROUND; dz <= AROUND; dz += AROUND) {
                highest = Math.max(highest, land(level, bx + dx, bz + dz));
            }
        }
        class_4048 size = caster.method_5864().method_18386();
        // Highest feet height at which the caster's box still fits under the top of the world.
        double ceiling = level.method_31607() + level.method_8597().comp_653() - size.field_18068;
        // Example: with ground at 70 and a peak at 90 nearby, the search starts at 138. It then
        // climbs a block at a time and gives null once past the ceiling.
        double y = Math.min(highest + ALTITUDE, ceiling);
        while (y <= ceiling) {
            class_238 box = size.method_30231(x, y, z);
            if (level.method_8587(caster, box) && !level.method_22345(box)) {
                return new class_243(x, y, z);
            }
            y += 1.0;
        }
        return null;
    }

    /** The Y just above the highest motion-blocking block in a column, loading its chunk if it must. */
    private static int land(class_3218 level, int x, int z) {
        class_2818 chunk = level.method_8497(class_4076.method_18675(x), class_4076.method_18675(z));
        // x & 15 gives the column within the chunk and stays within 0 to 15 for negative
        // coordinates too: -1 becomes 15.
        return chunk.method_12005(class_2902.class_2903.field_13197, x & 15, z & 15) + 1;
    }

    /** Makes the caster weightless and records when the hold may end. */
    private static void hold(class_3222 caster, int ticks) {
        caster.method_5875(true);
        caster.method_5780(WEIGHTLESS_TAG);
        int now = caster.method_51469().method_8503().method_3780();
        // Overlapping casts extend rather than truncate the hold.
        HELD.merge(caster.method_5667(), new Hold(now, now + ticks),
                (a, b) -> new Hold(b.since(), Math.max(a.until(), b.until())));
        // Slow Falling covers the whole hold plus the fall, so it is still running if the hold
        // ends in mid-air.
        slowFall(caster, ticks);
    }

    private static void release(class_3222 player) {
        // Gravity is restored only when the tag was still there to remove.
        if (player.method_5738(WEIGHTLESS_TAG)) {
            player.method_5875(false);
        }
        player.method_38785();
        if (!player.method_24828()) {
            // Still in the air: hand them a slow landing rather than a free fall.
            slowFall(player, 0);
        }
    }

    /**
     * Gives the player Slow Falling lasting {@code delay} ticks plus the time to sink from their
     * height down to the ground beneath them. Invulnerable players are left alone.
     */
    private static void slowFall(class_3222 caster, int delay) {
        if (caster.method_31549().field_7480) {
            return;
        }
        // Negative when the player is below the column's top block, as under a roof; clamped to
        // zero below.
        double drop = caster.method_23318() - land(caster.method_51469(),
                class_3532.method_15357(caster.method_23317()), class_3532.method_15357(caster.method_23321()));
        // Example: a 45-block drop needs about 100 ticks at 0.45 a tick, plus the 100-tick lead
        // and the delay.
        int ticks = delay + (int) Math.ceil(Math.max(0.0, drop) / SLOW_FALL) + SLOW_FALL_LEAD;
        caster.method_6092(new class_1293(class_1294.field_5906, ticks, 0, true, false, true));
    }
}
