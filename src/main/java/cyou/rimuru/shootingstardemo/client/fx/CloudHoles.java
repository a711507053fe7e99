package cyou.rimuru.shootingstardemo.client.fx;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_3532;

/**
 * Client registry of holes cut in the cloud deck. Each hole opens, stays open for a while,
 * then closes again.
 */
@Environment(EnvType.CLIENT)
public final class CloudHoles {
    /// A hole drilled at a game tick. A small punch opens at once; after {@code ring} ticks
    /// the hole tears outward to {@code radius} blocks. {@code seed} varies the rim wobble
    /// between holes.
    @Environment(EnvType.CLIENT)
    private record Hole(double x, double z, long born, long ring, double radius, float seed) {}

    /// Ticks a hole stays fully open, then ticks over which it closes linearly.
    private static final long OPEN = 60 * 60;
    /**
     * OPEN is 3600 ticks and CLOSE is 1800 ticks, so a hole is gone 5400 ticks after it is born.
     */
    private static final long CLOSE = 30 * 60;
    /// Drift of a hole along x, in blocks per tick.
    private static final double DRIFT = 0.03;

    private CloudHoles() {}

    private static final List<Hole> HOLES = new ArrayList<>();

    public static void hole(class_243 at, long gameTime, long ring, double radius, float seed) {
        // Only x and z are stored; a hole cuts a whole column, whatever the height.
        HOLES.add(new Hole(at.field_1352, at.field_1350, gameTime, ring, radius, seed));
        // Keep at most eight holes; the oldest go first.
        while (HOLES.size() > 8) HOLES.remove(0);
    }

    public static void clear() {
        HOLES.clear();
    }

    /// Frees holes that have fully healed (or lie in the future). True when the mask must
    /// rebuild: a hole was just freed, a hole is still opening (every tick), or a hole is
    /// closing (every 10 ticks).
    public static boolean rebuild(long gameTime) {
        if (HOLES.isEmpty()) return false;
        int before = HOLES.size();
        // CLOSE * 3 equals OPEN + CLOSE (5400), so only fully closed holes are freed. Holes born
        // more than 200 ticks ahead of gameTime are also dropped.
        HOLES.removeIf(h -> gameTime - h.born > CLOSE * 3 || gameTime < h.born - 200);
        long every = Long.MAX_VALUE;
        for (Hole h : HOLES) {
            long d = gameTime - h.born;
            // Opening holes rebuild every tick; closing holes every 10 ticks.
            every = Math.min(every, d < h.ring + 10 * 8 ? 1 : d > OPEN ? 10 : Long.MAX_VALUE);
        }
        boolean due = HOLES.size() != before
                || (every != Long.MAX_VALUE && (gameTime - lastRebuild >= every || gameTime < lastRebuild));
        if (due) lastRebuild = gameTime;
        return due;
    }

    /**
     * Starting far in the past makes the first check due.
     */
    private static long lastRebuild = -1000;

    public static boolean any() {
        return !HOLES.isEmpty();
    }

    /// True when column (x, z) sits inside any active hole at time {@code now} (fractional
    /// ticks). Each hole's center drifts at {@link #DRIFT}.
    public static boolean cleared(double x, double z, double now) {
        for (Hole h : HOLES) {
            double age = now - h.born;
            if (age < 0) continue;
            // Fully open until OPEN, then shrinks linearly to nothing over CLOSE.
            double a = age > OPEN ? 1 - class_3532.method_15350((age - OPEN) / CLOSE, 0, 1) : 1;
            // The center sits at h.x - age * DRIFT, drifting toward negative x by about 108 blocks
            // over OPEN.
            double dx = x + age * DRIFT - h.x;
            double dz = z - h.z;
            double r = Math.sqrt(dx * dx + dz * dz);
            // A 30-block punch opens within three ticks; after the ring delay the hole tears
            // out to its full radius over 70 ticks.
            double punched = 30 * class_3532.method_15350(age / 3.0, 0, 1);
            double torn = age > h.ring
                    ? h.radius * Math.pow(class_3532.method_15350((age - h.ring) / 70.0, 0, 1), 0.55)
                    : 0;
            double rim = Math.max(punched, torn) * a;
            // Ragged rim: a hashed offset per angular step, scaled up with the hole's size.
            if (r < rim + (hash(Math.floor(Math.atan2(dz, dx) * 9) + h.seed * 7) - 0.5) * 18 * class_3532.method_15350(rim / 80.0, 0, 1)) {
                return true;
            }
        }
        return false;
    }

    private static double hash(double p) {
        // Sine hash: only the fractional part is kept, so the result lies in [0, 1).
        double v = Math.sin(p * 127.1 + 311.7) * 43758.5453;
        return v - Math.floor(v);
    }
}
