/*
 * Runs a timed terrain strike around a target point. Seven node positions come from Dipper,
 * rotated by the caster-to-target turn and scaled by tuning power. Each node gets a crater carving
 * at its land tick, and trench carvings between linked node pairs follow later. Region tickets
 * covering every crater and sampled points along every link are added in the constructor and
 * removed once, after FINALE when all carvings are done or at onEnd. onTick drives everything from
 * the tick counter, and land must run before any trench starts because trench floors interpolate
 * between the ground heights it records.
 */
package cyou.rimuru.shootingstardemo.star;

import cyou.rimuru.shootingstardemo.magic.Tuning;
import cyou.rimuru.shootingstardemo.registry.ModBlocks;
import cyou.rimuru.shootingstardemo.spell.ActiveSpell;
import cyou.rimuru.shootingstardemo.spell.SpellUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3222;
import net.minecraft.class_3230;
import net.minecraft.class_3532;

/**
 * The {@linkplain StarSkill#SEVEN_STARS Seven Stars}: seven cores land one after another around the
 * target, each carving a crater with a crystal core, and are then joined by trenches along the
 * dipper's links. The whole area is held loaded by region tickets until every carving is done.
 */
public final class SevenStars extends ActiveSpell {

    public static final int ARMED = 5;

    public static final int PRESS = 7;

    public static final int MARK = 9;

    public static final int LOCKS = 24;

    public static final int LOCK_STEP = 4;

    /** First star touchdown. */
    public static final int LAND = 290;

    /** Spacing between the seven touchdowns. */
    public static final int LAND_STEP = 16;

    /** First trench begins flattening. */
    public static final int LINK = 398;

    /** Spacing between the trench starts. */
    public static final int LINK_STEP = 5;

    /** Ticks over which a trench's carving front grows to full length. */
    public static final int LINK_RUN = 8;

    /** Tickets are released only after this tick, once every carving is done. */
    public static final int FINALE = 440;

    public static final int DURATION = 560;

    /** Trench half-width and depth at scale 1. */
    public static final double TRENCH_W = 5.5, TRENCH_DEPTH = 12;

    public static final double SKY_AIM = 400;

    public static final double REACH = 320;

    /** Work per tick for each carving. */
    private static final int CHUNKS_PER_TICK = 24;
    /**
     * Padding, multiplied by scale, used around craters and trenches for carving radius, ticket
     * radius and entity sweeps.
     */
    private static final double MARGIN = 2;
    /**
     * Upper bound, in chunks, on a crater's ticket radius, however large scale makes the crater.
     */
    private static final int CRATER_TICKET_MAX = 12;

    /**
     * The same ticket type serves the constructor's wide tickets and the radius-0 tickets the
     * carvings hold while streaming; each is removed with the radius it was added with.
     */
    private static final class_3230<class_1923> TICKET =
            class_3230.method_14291("shooting_star_demo:seven_stars", Comparator.comparingLong(class_1923::method_8324));
    /**
     * Every point sampled along a link is held with LINE_TICKET_RADIUS.
     */
    private static final int LINE_TICKET_STEP = 4, LINE_TICKET_RADIUS = 2;

    /** {@code {chunkX, chunkZ, radius}} for every region ticket held by this spell. */
    private final List<int[]> tickets = new ArrayList<>();

    /**
     * Each length derived below is multiplied by scale, so the whole pattern grows together with
     * tuning power.
     */
    private final double scale, trenchW, trenchDepth, margin;
    /**
     * Passed to Dipper.node, so the pattern is oriented by where the caster stood relative to the
     * target.
     */
    private final double turn;
    /** Star positions {@code {x, z}}, indices 0..6. */
    private final double[][] nodes = new double[Dipper.COUNT][];
    /**
     * Filled by land(i); it stays zero until that star lands, so crater, trench and core fields
     * for a node are only meaningful after its touchdown.
     */
    private final int[] ground = new int[Dipper.COUNT];
    /**
     * Slots stay null until their land or link tick; allDone counts a null slot as unfinished.
     */
    private final Carving[] craters = new Carving[Dipper.COUNT];
    private final Carving[] links = new Carving[Dipper.LINKS.length];
    /**
     * Set one tick before the first touchdown and handed to every carving; see isSpared.
     */
    private class_2338 spared;
    /**
     * Guards releaseTicket so the constructor's tickets are removed exactly once, whether from
     * onTick or onEnd.
     */
    private boolean ticketHeld = true;

    public SevenStars(class_3222 caster, class_243 target, long seed, Tuning tuning) {
        super(StarSkill.SEVEN_STARS, caster, caster.method_19538(), target, seed, false, tuning);
        this.scale = tuning.power();
        this.trenchW = TRENCH_W * scale;
        this.trenchDepth = TRENCH_DEPTH * scale;
        this.margin = MARGIN * scale;
        this.turn = Dipper.turn(caster.method_23317(), caster.method_23321(), target.field_1352, target.field_1350);
        for (int i = 0; i < Dipper.COUNT; i++) {
            double[] n = Dipper.node(i, turn, scale);
            nodes[i] = new double[]{target.field_1352 + n[0], target.field_1350 + n[1]};
        }

        // Crater ticket radius is the crater carving radius (1.1 r plus margin) over 16, rounded
        // up and capped; e.g. r = 40, margin = 2 gives 46 / 16 = 2.875, so 3.
        for (int i = 0; i < nodes.length; i++)
            tickets.add(new int[]{class_3532.method_15357(nodes[i][0]) >> 4, class_3532.method_15357(nodes[i][1]) >> 4,
                    Math.min((int) Math.ceil((Dipper.craterRadius(i, scale) * 1.1 + margin) / 16), CRATER_TICKET_MAX)});
        for (int[] link : Dipper.LINKS) {
            double[] a = nodes[link[0]], b = nodes[link[1]];
            // One sample per up to 64 blocks, ends included; a 150-block link gives ceil(150 / 64)
            // = 3 steps, so four points at k = 0, 1/3, 2/3 and 1, and the max keeps at least two
            // points.
            int steps = Math.max(1, (int) Math.ceil(Math.hypot(b[0] - a[0], b[1] - a[1]) / 64));
            for (int j = 0; j <= steps; j++) {
                double k = j / (double) steps;
                tickets.add(new int[]{class_3532.method_15357(class_3532.method_16436(k, a[0], b[0])) >> 4,
                        class_3532.method_15357(class_3532.method_16436(k, a[1], b[1])) >> 4, LINE_TICKET_RADIUS});
            }
        }
        // Added at construction, so the whole pattern stays loaded from cast until releaseTicket
        // removes this same list.
        for (int[] ticket : tickets) {
            class_1923 at = new class_1923(ticket[0], ticket[1]);
            level.method_14178().method_17297(TICKET, at, ticket[2], at);
        }
    }

    public static void init() {
    }

    @Override
    public double fxRange() {
        return Dipper.span(scale) + SKY_AIM;
    }

    /** Time of star {@code i}'s touchdown. */
    public static int landTick(int i) {
        // Star 6 lands at 290 + 6 * 16 = 386, before the first trench at LINK = 398, so every
        // ground height is set when trenches begin.
        return LAND + i * LAND_STEP;
    }

    /** Time trench {@code k} starts carving. */
    public static int linkTick(int k) {
        return LINK + k * LINK_STEP;
    }

    private boolean isSpared(int x, int z) {
        // With spared null nothing is spared; otherwise the 5 by 5 column square centred on it is
        // left out of every crater and trench floor.
        return spared != null && Math.abs(x - spared.method_10263()) <= 2 && Math.abs(z - spared.method_10260()) <= 2;
    }

    /** Deterministic per-column value in {@code [0,1)}. */
    private double hash(int x, int z) {
        // Mixes seed with both coordinates by multiplication and xor-shifts, so a given seed and
        // column always give the same value and surfaces picked on different ticks agree.
        long h = seed ^ (x * -7046029254386353131L) ^ (z * -4417276706812531889L);
        h = (h ^ (h >>> 31)) * -4658895280553007687L;
        h ^= h >>> 29;
        return (h >>> 11) / 9007199254740992.0;
    }

    // ---------------- Crater fields ----------------

    private int craterFloor(int i, int x, int z) {
        // Returns the target floor height for a column in crater i, or Integer.MIN_VALUE for
        // columns this crater leaves alone.
        if (isSpared(x, z)) return Integer.MIN_VALUE;
        double r = Dipper.craterRadius(i, scale);
        double d = Math.hypot(x + 0.5 - nodes[i][0], z + 0.5 - nodes[i][1]);
        // The rim radius wobbles by up to 7 percent in five lobes around the centre, phase-shifted
        // by i so neighbouring craters differ.
        double edge = r * (1 + 0.07 * Math.sin(Math.atan2(z - nodes[i][1], x - nodes[i][0]) * 5 + i));
        if (d > edge) return Integer.MIN_VALUE;
        double k = d / edge;
        // Full craterDepth at the centre (k = 0) falling to zero at the rim (k = 1); at k = 0.5
        // the factor is 0.75 * 0.925, about 0.69.
        double y = ground[i] - Dipper.craterDepth(i, scale) * (1 - k * k) * (1 - 0.3 * k * k);
        // Clamped to level.method_31607() so no floor goes below that bound, the same clamp used
        // for trenches and cores.
        return Math.max(class_3532.method_15357(y), level.method_31607());
    }

    /** Crater lining, graded from the centre outward; fluids and star blocks are left alone. */
    private class_2680 craterSurface(int i, int x, int y, int z, class_2680 was) {
        if (!was.method_26227().method_15769() || was.method_27852(ModBlocks.STAR_CORE) || was.method_27852(ModBlocks.STAR_TRACE)) return null;
        // Normalised distance plus up to 0.09 of noise either way, so the ring boundaries at 0.25
        // and 0.7 come out ragged rather than circular.
        double k = Math.hypot(x + 0.5 - nodes[i][0], z + 0.5 - nodes[i][1]) / Dipper.craterRadius(i, scale)
                + (hash(x, z) - 0.5) * 0.18;
        // A second hash on scrambled coordinates picks the block within a ring independently of
        // the noise in k.
        double roll = hash(z * 3 + 7, x * 5 - 1);
        if (k < 0.25)
            return roll < 0.5 ? class_2246.field_22423.method_9564()
                    : roll < 0.8 ? class_2246.field_10540.method_9564() : class_2246.field_27159.method_9564();
        if (k < 0.7)
            return roll < 0.35 ? class_2246.field_27159.method_9564()
                    : roll < 0.55 ? class_2246.field_27114.method_9564()
                    : roll < 0.8 ? class_2246.field_23869.method_9564() : class_2246.field_29032.method_9564();
        // Towards the rim some columns keep their original surface.
        return roll < 0.3 ? class_2246.field_27114.method_9564()
                : roll < 0.55 ? class_2246.field_27165.method_9564()
                : roll < 0.8 ? class_2246.field_29031.method_9564() : null;
    }

    // ---------------- Trench fields ----------------

    /** Perpendicular distance from {@code (x, z)} to trench {@code k}, and the along-axis position
     *  clamped to {@code [0, 1]}. */
    private double[] againstLink(int k, double x, double z) {
        double[] a = nodes[Dipper.LINKS[k][0]], b = nodes[Dipper.LINKS[k][1]];
        double ex = b[0] - a[0], ez = b[1] - a[1];
        // u is the projection of the point onto a to b as a fraction of the link's length, clamped
        // so points beyond either end measure to that end; e.g. a = (0,0), b = (10,0), point (5,3)
        // gives u = 0.5 and distance 3.
        double u = class_3532.method_15350(((x - a[0]) * ex + (z - a[1]) * ez) / (ex * ex + ez * ez), 0.0, 1.0);
        return new double[]{Math.hypot(x - a[0] - ex * u, z - a[1] - ez * u), u};
    }

    private int linkFloor(int k, int x, int z) {
        if (isSpared(x, z)) return Integer.MIN_VALUE;
        // Column centres are measured, as in craterFloor.
        double[] at = againstLink(k, x + 0.5, z + 0.5);
        if (at[0] > trenchW) return Integer.MIN_VALUE;
        // Ground interpolated between the two end craters' recorded heights, so a trench slopes
        // between stars that landed at different levels.
        double g = class_3532.method_16436(at[1], ground[Dipper.LINKS[k][0]], ground[Dipper.LINKS[k][1]]);
        double s = at[0] / trenchW;
        // Quartic profile keeps nearly full depth across most of the width with a steep wall at
        // the edge; at s = 0.5 the depth is 93.75 percent of trenchDepth.
        return Math.max(class_3532.method_15357(g - trenchDepth * (1 - s * s * s * s)), level.method_31607());
    }

    /** Star trace along the trench's centre line, mixed blocks elsewhere. */
    private class_2680 linkSurface(int k, int x, int y, int z, class_2680 was) {
        // Unlike craterSurface, STAR_TRACE is not excluded here, so one trench may reline
        // another's trace where they cross.
        if (!was.method_26227().method_15769() || was.method_27852(ModBlocks.STAR_CORE)) return null;
        double off = againstLink(k, x + 0.5, z + 0.5)[0];
        // Trace half-width follows scale but never drops below 0.6, so small casts still leave a
        // visible line.
        if (off < Math.max(scale, 0.6)) return ModBlocks.STAR_TRACE.method_9564();
        // k is mixed into the hash so crossing trenches pick different blocks for the same column.
        double roll = hash(x * 11 + k, z * 7 - k);
        return roll < 0.3 ? class_2246.field_23869.method_9564()
                : roll < 0.5 ? class_2246.field_27159.method_9564()
                : roll < 0.75 ? class_2246.field_29032.method_9564() : class_2246.field_27114.method_9564();
    }

    // ---------------- Cores ----------------

    /** One node's clustered crystal: an upright spike plus leaning shards, rooted in the crater. */
    private Map<class_2338, class_2680> core(int i) {
        Map<class_2338, class_2680> out = new HashMap<>();
        class_2680 crystal = ModBlocks.STAR_CORE.method_9564();
        int cx = class_3532.method_15357(nodes[i][0]), cz = class_3532.method_15357(nodes[i][1]);
        // Crystals root at the crater's deepest point.
        int base = class_3532.method_15357(ground[i] - Dipper.craterDepth(i, scale));
        base = Math.max(base, level.method_31607());
        // Relative crater size; it equals 1 when craterRadius is 36 * scale.
        double size = Dipper.craterRadius(i, scale) / (36 * scale);
        // hash is below 1, so this gives five to seven shards.
        int spikes = 5 + (int) (hash(i, 17) * 3);
        // s = -1 is the upright central spike (no yaw or lean, base length 16, thickness 2.2);
        // each s >= 0 is a shard spaced evenly around the circle with jittered yaw.
        for (int s = -1; s < spikes; s++) {
            double yaw = s < 0 ? 0 : (s + hash(i * 13 + s, 5) * 0.6) / spikes * Math.PI * 2;
            double lean = s < 0 ? 0 : 0.35 + hash(s, i * 7) * 0.5;
            // Shard base lengths run from 7 up to 14; with size 1 and scale 1 the central spike is
            // 16 * 1.2 = 19.2 long.
            double length = (s < 0 ? 16 : 7 + hash(i + s * 3, 9) * 7) * (0.6 + 0.6 * size) * scale;
            double thick = (s < 0 ? 2.2 : 1.2) * scale;
            for (double l = 0; l < length; l++) {
                // Radius tapers linearly to 15 percent of thickness at the tip.
                double w = thick * (1 - l / length * 0.85);
                double px = cx + 0.5 + Math.cos(yaw) * Math.sin(lean) * l;
                double py = base + Math.cos(lean) * l;
                double pz = cz + 0.5 + Math.sin(yaw) * Math.sin(lean) * l;
                int r = (int) Math.ceil(w);
                for (int dx = -r; dx <= r; dx++)
                    for (int dy = -r; dy <= r; dy++)
                        for (int dz = -r; dz <= r; dz++)
                            if (dx * dx + dy * dy + dz * dz <= w * w)
                                out.put(class_2338.method_49637(px + dx, py + dy, pz + dz), crystal);
            }
        }
        return out;
    }

    @Override
    protected void onTick(int t) {
        if (caster != null && t % 10 == 0) SpellUtil.ward(caster);
        // Computed once, at tick 289, so every crater and trench carving gets the same spared
        // position.
        if (t == LAND - 1) spared = StarEngine.footing(caster);

        for (int i = 0; i < Dipper.COUNT; i++) {
            if (t == landTick(i)) land(i);
            if (craters[i] != null && !craters[i].done()) craters[i].tick();
        }
        for (int k = 0; k < links.length; k++) {
            if (t == linkTick(k)) {
                int a = Dipper.LINKS[k][0], b = Dipper.LINKS[k][1];
                // Centred on the link midpoint with radius half-length plus width plus margin,
                // enough to cover the whole trench.
                double mx = (nodes[a][0] + nodes[b][0]) * 0.5, mz = (nodes[a][1] + nodes[b][1]) * 0.5;
                double half = Math.hypot(nodes[b][0] - nodes[a][0], nodes[b][1] - nodes[a][1]) * 0.5;
                // Copied to an effectively final local for use in the lambdas.
                int kk = k;
                links[k] = Carving.flatten(level, new class_243(mx, target.field_1351, mz), half + trenchW + margin,
                                (x, z) -> linkFloor(kk, x, z),
                                (x, y, z, was) -> linkSurface(kk, x, y, z, was), spared)
                        .perTick(CHUNKS_PER_TICK).streaming(chunkTickets()).keepsCores().named("Seven Stars line");
            }
            if (links[k] != null && !links[k].done()) {
                int since = t - linkTick(k);
                int a = Dipper.LINKS[k][0], b = Dipper.LINKS[k][1];
                double half = Math.hypot(nodes[b][0] - nodes[a][0], nodes[b][1] - nodes[a][1]) * 0.5;
                // The limit grows as (half + trenchW) * (since + 1) / LINK_RUN: one eighth of full
                // reach on the start tick, full reach at since = 7, and Double.MAX_VALUE from
                // since = 8.
                links[k].tick(since >= LINK_RUN ? Double.MAX_VALUE
                        : (half + trenchW) * (since + 1) / LINK_RUN);
            }
            // Entities along the trench are hit on since = 0, 2, 4, 6, 8 and 10, six sweeps per
            // trench.
            if (t >= linkTick(k) && t <= linkTick(k) + LINK_RUN + 2 && (t - linkTick(k)) % 2 == 0) burnLink(k);
        }

        // FINALE follows every scheduled start, and allDone also needs each carving to exist and
        // be finished.
        if (ticketHeld && t > FINALE && allDone()) releaseTicket();
    }

    private boolean allDone() {
        for (Carving c : craters) if (c == null || !c.done()) return false;
        for (Carving c : links) if (c == null || !c.done()) return false;
        return true;
    }

    /**
     * Each carving calls hold and release on these radius-0 tickets for the chunks it streams
     * through.
     */
    private Carving.Tickets chunkTickets() {
        return new Carving.Tickets() {
            @Override
            public void hold(class_1923 pos) {
                level.method_14178().method_17297(TICKET, pos, 0, pos);
            }

            @Override
            public void release(class_1923 pos) {
                level.method_14178().method_17300(TICKET, pos, 0, pos);
            }
        };
    }

    private void land(int i) {
        int x = class_3532.method_15357(nodes[i][0]), z = class_3532.method_15357(nodes[i][1]);
        level.method_8497(x >> 4, z >> 4);
        // Ground is stored one below the value method_8624 returns for the node's column.
        ground[i] = level.method_8624(class_2902.class_2903.field_13203, x, z) - 1;
        double r = Dipper.craterRadius(i, scale);
        craters[i] = Carving.flatten(level, new class_243(nodes[i][0], ground[i], nodes[i][1]), r * 1.1 + margin,
                        (cx, cz) -> craterFloor(i, cx, cz),
                        (cx, cy, cz, was) -> craterSurface(i, cx, cy, cz, was), spared)
                .perTick(CHUNKS_PER_TICK).streaming(chunkTickets()).keepsCores().named("Seven Stars crater");
        // Two immediate ticks begin the crater on the landing tick, before the core is painted;
        // the loop in onTick then ticks it once more that same tick.
        craters[i].tick();
        craters[i].tick();
        // craterSurface returns null for STAR_CORE, so the rest of the crater's work does not
        // reline these crystals.
        Carving.paint(level, core(i));
        // The sweep reaches 4 * margin beyond the rim and starts 4 * margin below the crater
        // bottom.
        kill(nodes[i][0], nodes[i][1], r + 4 * margin, ground[i] - Dipper.craterDepth(i, scale) - 4 * margin, true);
    }

    private void burnLink(int k) {
        int a = Dipper.LINKS[k][0], b = Dipper.LINKS[k][1];
        double minX = Math.min(nodes[a][0], nodes[b][0]) - trenchW - margin;
        double maxX = Math.max(nodes[a][0], nodes[b][0]) + trenchW + margin;
        double minZ = Math.min(nodes[a][1], nodes[b][1]) - trenchW - margin;
        double maxZ = Math.max(nodes[a][1], nodes[b][1]) + trenchW + margin;
        class_238 box = new class_238(minX, level.method_31607() - 16, minZ, maxX, level.method_31600() - 1 + 16, maxZ);
        List<class_1297> inside = level.method_8333(null, box,
                e -> againstLink(k, e.method_23317(), e.method_23321())[0] <= trenchW + margin * 0.75);
        for (class_1297 entity : inside) hit(entity, true);
    }

    private void kill(double x, double z, double radius, double below, boolean loose) {
        class_238 box = new class_238(x - radius, below, z - radius, x + radius, level.method_31600() - 1 + 64, z + radius);
        List<class_1297> inside = level.method_8333(null, box,
                e -> Math.hypot(e.method_23317() - x, e.method_23321() - z) <= radius);
        for (class_1297 entity : inside) hit(entity, loose);
    }

    private void hit(class_1297 entity, boolean loose) {
        // Living entities are struck only when StarEngine.kills allows; a non-living, non-player
        // entity is removed only when loose and the further two checks pass.
        if (entity instanceof class_1309 living) {
            if (StarEngine.kills(living, caster)) StarEngine.strike(level, living, caster, tuning.damage());
        } else if (loose && !(entity instanceof class_1657) && entity.method_5685().isEmpty() && (caster == null || entity != caster.method_5854())) {
            entity.method_31472();
        }
    }

    private void releaseTicket() {
        if (ticketHeld) {
            ticketHeld = false;
            for (int[] ticket : tickets) {
                class_1923 at = new class_1923(ticket[0], ticket[1]);
                // Removed with the same position and radius each ticket was added with.
                level.method_14178().method_17300(TICKET, at, ticket[2], at);
            }
        }
    }

    @Override
    protected void onEnd() {
        // Every crater and trench slot goes to Carving.linger before the region tickets are
        // released.
        for (Carving c : craters) Carving.linger(c);
        for (Carving c : links) Carving.linger(c);
        releaseTicket();
    }
}
