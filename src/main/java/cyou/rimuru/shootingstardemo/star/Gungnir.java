package cyou.rimuru.shootingstardemo.star;

import cyou.rimuru.shootingstardemo.magic.Tuning;
import cyou.rimuru.shootingstardemo.registry.ModBlocks;
import cyou.rimuru.shootingstardemo.registry.ModDamageTypes;
import cyou.rimuru.shootingstardemo.spell.ActiveSpell;
import cyou.rimuru.shootingstardemo.spell.SpellUtil;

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
import net.minecraft.class_3222;
import net.minecraft.class_3230;
import net.minecraft.class_3532;

/** Gungnir — the impact field. At the impact tick the ground around the target is carved into a
 *  bowl with a central crater, radial fissures and an upturned rim, following an expanding front
 *  {@code front(t,r) = r·u^0.6} with {@code u = (t-impact)/sweep}. An octagonal spire with four fins
 *  is painted at the centre, the advancing edge burns entities, and a blast ring pushes and hurts
 *  entities beyond the field. A chunk ticket keeps the area loaded until the carving is done. */
public final class Gungnir extends ActiveSpell {

    public static final float FACTOR = 4f;
    public static final double RADIUS = 400;
    public static final double CRATER_R = 88;
    public static final double CRATER_DEPTH = 108;
    public static final double DRIVEN = 20; // how far the centre of the bowl is driven down
    public static final int FISSURES = 14;
    public static final double FISSURE_DEPTH = 7;
    public static final double BLAST_REACH = 2.5;
    public static final double RAMP = 36; // width of the rising band inside the rim
    public static final double SPIRE_R = 6.5;
    public static final double FIN_SPAN = 20;
    public static final int FIN_HEIGHT = 60;
    private static final int CHUNKS_PER_TICK = 36;

    public static final int ARMED = 5;
    public static final int PRESS = 7;
    public static final int MARK = 9;
    public static final int EVAC = 31;
    public static final int ENTRY = 290;
    public static final int IMPACT = 322;
    public static final int SWEEP = 36;
    public static final int DURATION = 480;

    public static final double SKY_AIM = 260;
    public static final double REACH = 420;

    private static final class_3230<class_1923> TICKET =
            class_3230.method_14291("shooting_star_demo:gungnir", Comparator.comparingLong(class_1923::method_8324));

    private final class_1923 ticketAt;
    private final int ground;

    private final double[] rimPhase = new double[3];

    /** Whether the area ticket placed at construction is still held. */
    private boolean ticketHeld = true;
    private Carving carving;

    /** Per-cast power / 4. */
    private final double scale;
    private final double spireScale;

    // effective plan-shape numbers for this cast's scale
    private double radius, craterR, craterDepth, driven, fissureDepth, ramp, spireR, finSpan;
    private int finHeight, ticketRadius;

    public Gungnir(class_3222 caster, class_243 target, long seed, Tuning tuning) {
        super(StarSkill.GUNGNIR, caster, caster.method_19538(), target, seed, false, tuning);
        scale = scaleOf(tuning.power());
        spireScale = spireScale(scale);
        ticketAt = new class_1923(class_2338.method_49638(target));
        ground = class_3532.method_15357(target.field_1351) - 1;
        sizes();
        // Each phase lies in [0, 6.282], close to a full turn of 2π. Shifts of 0, 11 and 22 bits
        // take the three phases from different parts of the seed.
        for (int i = 0; i < rimPhase.length; i++) rimPhase[i] = Math.floorMod(seed >> (i * 11), 6283L) / 1000.0;

        // keep the whole field loaded until the carving has finished
        level.method_14178().method_17297(TICKET, ticketAt, ticketRadius, ticketAt);
    }

    private void sizes() {
        radius = RADIUS * scale;
        craterR = CRATER_R * scale;
        craterDepth = CRATER_DEPTH * scale;
        driven = DRIVEN * scale;
        // The depth is floored at half the base, so a cast at scale 0.25 still cuts 3.5-block
        // fissures.
        fissureDepth = FISSURE_DEPTH * Math.max(scale, 0.5);
        ramp = RAMP * scale;
        spireR = SPIRE_R * spireScale;
        finSpan = FIN_SPAN * spireScale;
        finHeight = (int) Math.round(FIN_HEIGHT * spireScale);
        // This is the area ticket radius in chunks, capped at 32. At scale 1 it is ceil((400 + 36
        // + 16) / 16) = 29; at scale 2 the uncapped 56 becomes 32.
        ticketRadius = Math.min((int) Math.ceil((radius + ramp + 16) / 16.0), Carving.MAX_TICKET_RADIUS);
    }

    public static double scaleOf(float power) {
        return power / FACTOR;
    }

    /** The spire grows only with the square root of the scale, capped at 1. */
    public static double spireScale(double scale) {
        // For example, scale 0.25 gives 0.5, and scale 4 gives 1.
        return Math.min(1.0, Math.sqrt(scale));
    }

    @Override
    public double fxRange() {
        // At scale 1 this is 1200 blocks, against a blast ring that reaches 1000.
        return radius * BLAST_REACH + 200; // covers the blast ring plus a margin
    }

    public double radius() {
        return radius;
    }

    public static void init() {}

    // --- the timeline ------------------------------------------------------------------------

    /** Excavation front: zero until impact, then growing as the 0.6 power of the elapsed sweep. */
    public static double front(double t) {
        return front(t, RADIUS);
    }

    public static double front(double t, double radius) {
        if (t <= IMPACT) return 0;
        // The front equals radius exactly at IMPACT + SWEEP and keeps growing afterwards, which is
        // what carries the blast ring past the rim. At scale 1 and half the sweep it is 400 ·
        // 0.5^0.6 ≈ 264.
        return radius * Math.pow((t - IMPACT) / SWEEP, 0.6);
    }

    /** The tick at which the front reaches the given distance (inverse of front). */
    public static double reachedAt(double distance) {
        return reachedAt(distance, RADIUS);
    }

    public static double reachedAt(double distance, double radius) {
        // 5/3 is the inverse of the 0.6 exponent in front. A negative distance is clamped to 0, so
        // it maps to IMPACT.
        return IMPACT + SWEEP * Math.pow(Math.max(distance, 0) / radius, 5.0 / 3.0);
    }

    /** r(θ) — the rim radius: 3 sine terms (freq 3/7/13, amp 6/4/2.4·scale) on top of the radius. */
    private double rim(double theta) {
        return radius + scale * (6 * Math.sin(3 * theta + rimPhase[0])
                + 4 * Math.sin(7 * theta + rimPhase[1])
                + 2.4 * Math.sin(13 * theta + rimPhase[2]));
    }

    /** Is this column inside the central spire's octagon? */
    private boolean spire(int x, int z) {
        // This snaps to the centre of the target's block column, matching the cx and cz that
        // spireBlocks builds around.
        double dx = x + 0.5 - (class_3532.method_15357(target.field_1352) + 0.5);
        double dz = z + 0.5 - (class_3532.method_15357(target.field_1350) + 0.5);
        return octagon(dx, dz) <= spireR;
    }

    private static double octagon(double dx, double dz) {
        double ax = Math.abs(dx), az = Math.abs(dz);
        // 0.7071 ≈ 1/√2. The larger of the square and the diamond distance is a regular octagon
        // whose flat sides lie spireR from the centre.
        return Math.max(Math.max(ax, az), (ax + az) * 0.7071);
    }

    /** The finished floor height at a column, or MIN_VALUE (untouched). */
    private int floor(int x, int z) {
        // Spire columns are left to the spire painter, so the carve never touches them.
        if (spire(x, z)) return Integer.MIN_VALUE;
        double dx = x + 0.5 - target.field_1352, dz = z + 0.5 - target.field_1350;
        double d = Math.sqrt(dx * dx + dz * dz);
        double theta = Math.atan2(dz, dx);
        double edge = rim(theta);
        if (d > edge) return Integer.MIN_VALUE; // outside the rim: untouched ground

        double y = ground;

        // 1) the bowl: driven down on a 1.6 power toward the centre
        double inner = Math.max(edge - ramp, craterR + 1);
        double k = Math.min(d / inner, 1.0);
        // At the centre the floor drops the full driven depth; at half the inner radius and scale
        // 1 it drops 20 · (1 − 0.5^1.6) ≈ 13.4.
        y -= driven * (1.0 - Math.pow(k, 1.6));

        // 2) the fissures cut into the floor
        y -= fissure(dx, dz, d) * fissureDepth;

        // 3) the central crater
        if (d < craterR) {
            double s = d / craterR;
            // This is the full craterDepth at the centre and 0 at craterR, so it joins the bowl
            // without a step. At s = 0.5 it is about 0.68 of the depth, 74 blocks at scale 1.
            y -= craterDepth * (1 - s * s) * (1 - s * s * 0.35);
        }

        // 4) the upturned rim: rises quadratically across the ramp
        double rise = d - (edge - ramp);
        // At the rim the rise equals ramp, so the lift there is 1.1 · ramp, 39.6 blocks at scale
        // 1.
        if (rise > 0) y += rise * rise / ramp * 1.1;

        // The floor never goes lower than two blocks above the world bottom.
        return Math.max(class_3532.method_15357(y), level.method_31607() + 2);
    }

    /** Strength (0..1) of the nearest radial fissure at this point. */
    private double fissure(double dx, double dz, double d) {
        if (d < craterR * 0.8 || d > radius * 0.92) return 0; // none in the crater or near the rim
        double a = Math.atan2(dz, dx);
        double best = 0;
        for (int i = 0; i < FISSURES; i++) {
            double ai = i / (double) FISSURES * Math.PI * 2 + rimPhase[i % rimPhase.length] * 0.3;
            double wander = Math.sin(d / scale * 0.03 + i * 1.7) * 0.05
                    + Math.sin(d / scale * 0.011 + i) * 0.04;
            // The remainder wraps the angle gap into [−π, π], so fissures near ±π are found.
            // Multiplied by d it is roughly the arc distance in blocks.
            double off = Math.abs(Math.IEEEremainder(a - ai - wander, Math.PI * 2)) * d;
            // The width tapers to 30% at the field radius. At scale 1 and d = 200 it is 3.2 · 0.65
            // ≈ 2.1 blocks.
            double w = 3.2 * Math.max(scale, 0.5) * (1 - d / radius * 0.7);
            if (off < w) best = Math.max(best, 1 - off / w);
        }
        return best;
    }

    // --- the scorch ----------------------------------------------------------------------------

    /** Replacement surface block for a column, by fissure strength and distance; null keeps it.
     *  Fluids and the spire's own blocks are never replaced. */
    private class_2680 scorched(int x, int y, int z, class_2680 was) {
        if (!was.method_26227().method_15769()) return null;
        if (was.method_27852(ModBlocks.GUNGNIR_HULL) || was.method_27852(ModBlocks.GUNGNIR_SEAM)) return null;
        double d = Math.hypot(x + 0.5 - target.field_1352, z + 0.5 - target.field_1350);
        double f = fissure(x + 0.5 - target.field_1352, z + 0.5 - target.field_1350, d);
        if (f > 0.35) return f > 0.70 ? class_2246.field_10092.method_9564()
                : hash(x * 3, z * 5) < 0.5 ? class_2246.field_23869.method_9564()
                        : class_2246.field_10092.method_9564();
        double u = hash(x, z);
        double jitter = (hash(z * 7 + 3, x * 13 - 5) - 0.5) * 24 * scale;
        // Bands are measured on a 200-block field, so they scale with the cast. The jitter shifts
        // a column by up to ±12 · scale blocks to roughen the band edges.
        double r = (d + jitter) * (200.0 / radius); // distance normalized to a 200-block field
        if (r < 10) return u < 0.50 ? class_2246.field_10092.method_9564()
                : u < 0.80 ? class_2246.field_10540.method_9564()
                        : class_2246.field_23869.method_9564();
        // craterR / radius is fixed, so this threshold is always 44 on the normalized field.
        if (r < craterR * 200.0 / radius) return u < 0.34 ? class_2246.field_23869.method_9564()
                : u < 0.58 ? class_2246.field_22091.method_9564()
                        : u < 0.70 ? class_2246.field_10092.method_9564()
                                : u < 0.80 ? class_2246.field_10540.method_9564()
                                        : class_2246.field_29031.method_9564();
        if (r < 100) return u < 0.30 ? class_2246.field_10253.method_9564()
                : u < 0.45 ? class_2246.field_23869.method_9564()
                        : u < 0.65 ? class_2246.field_10255.method_9564()
                                : u < 0.73 ? class_2246.field_22091.method_9564()
                                        : u < 0.86 ? class_2246.field_27165.method_9564()
                                                : u < 0.88 ? class_2246.field_10092.method_9564()
                                                        : class_2246.field_29031.method_9564();
        // Null beyond the listed fractions keeps the original block, thinning the scorch outward.
        if (r < 170) return u < 0.35 ? class_2246.field_10253.method_9564()
                : u < 0.50 ? class_2246.field_10255.method_9564()
                        : u < 0.70 ? class_2246.field_10566.method_9564() : null;
        return u < 0.40 ? class_2246.field_10253.method_9564() : null;
    }

    /** Deterministic per-column hash in [0, 1), derived from the cast seed. */
    private double hash(int x, int z) {
        long h = seed ^ x * -7046029254386353131L ^ z * -4417276706812531889L;
        h = (h ^ (h >>> 31)) * -4658895280553007687L;
        h ^= h >>> 29;
        // The top 53 bits divided by 2^53 give [0, 1). The same seed and column always yield the
        // same value.
        return (h >>> 11) / (double) (1L << 53);
    }

    // --- the spire -------------------------------------------------------------------------

    /** The octagonal column from the world bottom to the top, with seam bands, diagonal stripes and a
     *  cap, plus four fins that widen toward the top. */
    private Map<class_2338, class_2680> spireBlocks() {
        class_2680 hull = ModBlocks.GUNGNIR_HULL.method_9564();
        class_2680 seam = ModBlocks.GUNGNIR_SEAM.method_9564();
        Map<class_2338, class_2680> out = new HashMap<>();
        int cx = class_3532.method_15357(target.field_1352), cz = class_3532.method_15357(target.field_1350);
        int bottom = level.method_31607(), top = level.method_31600() - 1;
        // One block past the fin span, so the fins' outer ends are included.
        int reach = class_3532.method_15384(finSpan) + 1;
        for (int y = bottom; y <= top; y++) {
            int fromTop = top - y;
            // The || binds looser than the &&. Bands are two rows every 24 blocks above ground and
            // one row at or below ground.
            boolean band = Math.floorMod(y - ground, 24) == 0 || Math.floorMod(y - ground, 24) == 1 && y > ground;
            for (int dx = -reach; dx <= reach; dx++) for (int dz = -reach; dz <= reach; dz++) {
                double o = octagon(dx, dz);
                class_2338 at = new class_2338(cx + dx, y, cz + dz);
                if (o <= spireR) {
                    boolean shell = o > spireR - 1;
                    // The stripe holds where |dx| equals |dz| off the centre, which is the shell's
                    // diagonals.
                    boolean stripe = shell && Math.abs(Math.abs(dx) - Math.abs(dz)) <= 0 && dx != 0;
                    boolean cap = fromTop == 0 && o <= spireR * 0.5;
                    out.put(at, shell && (stripe || band) || cap ? seam : hull);
                } else if (fromTop < finHeight && (dx == 0 || dz == 0)) {
                    // the four fins along the axes
                    double k = 1.0 - (double) fromTop / finHeight;
                    // The span is spireR at the fin's lowest row and finSpan at the top. Halfway
                    // up the fin, k = 0.5 gives 6.5 + 13.5 · 0.616 ≈ 14.8 at full spire scale.
                    double span = spireR + (finSpan - spireR) * Math.pow(k, 0.7);
                    // One of dx and dz is 0 here, so this is the distance along the axis.
                    double r = Math.abs(dx) + Math.abs(dz);
                    if (r <= span) out.put(at, r > span - 1 || fromTop == 0 ? seam : hull);
                }
            }
        }
        return out;
    }

    // --- the window ------------------------------------------------------------------------

    @Override
    protected void onTick(int t) {
        // at impact: start the streaming carve, clear the spire's footprint, then paint the spire
        if (t == IMPACT) {
            carving = Carving.flatten(level, target, radius + 12, this::floor, this::scorched, null)
                    .perTick(CHUNKS_PER_TICK).named("Gungnir")
                    .streaming(new Carving.Tickets() {
                        @Override public void hold(class_1923 at) { level.method_14178().method_17297(TICKET, at, 0, at); }
                        @Override public void release(class_1923 at) { level.method_14178().method_17300(TICKET, at, 0, at); }
                    });
            // The spire area out to just past the fin span is carved before the spire is painted,
            // so the painted blocks come after the carve there.
            carving.tick(finSpan + 2);
            Carving.paint(level, spireBlocks());
        }

        // advance the carving behind the front
        double front = front(t, radius);
        if (carving != null && !carving.done())
            carving.tick(Math.max(0, Math.min(front - 10 * scale, radius + 12)));

        // burn along the advancing edge every other tick
        if (t >= IMPACT && t <= IMPACT + 48 && (t - IMPACT) % 2 == 0)
            burn(Math.min(front, radius + 4 * scale), t == IMPACT || (t - IMPACT) % 10 == 0);

        // the blast ring once the front has passed the field edge
        if (t > IMPACT && front > radius && front(t - 1, radius) < radius * BLAST_REACH)
            blast(Math.max(front(t - 1, radius), radius), Math.min(front, radius * BLAST_REACH));

        // drop the area ticket once the sweep is over and the carving has finished
        if (ticketHeld && t > IMPACT + SWEEP && carving != null && carving.done()) releaseTicket();
    }

    /** Strikes living entities inside the front; when loose, also removes loose non-player entities. */
    private void burn(double front, boolean loose) {
        if (front <= 0.5) return;
        class_238 zone = new class_238(target.field_1352 - front, level.method_31607() - 64, target.field_1350 - front,
                target.field_1352 + front, level.method_31600() - 1 + 64, target.field_1350 + front);
        List<class_1297> inside = level.method_8333(null, zone, e ->
                Math.hypot(e.method_23317() - target.field_1352, e.method_23321() - target.field_1350)
                        <= front + e.method_17681() * 0.5
                        && e.method_23318() > ground - craterDepth - 8);
        for (class_1297 entity : inside) {
            if (entity instanceof class_1309 living) {
                if (StarEngine.kills(living, caster)) StarEngine.strike(level, living, caster, tuning.damage());
                continue;
            }
            if (loose) {
                if (entity instanceof class_1657 || !entity.method_5685().isEmpty()
                        || caster != null && entity == caster.method_5854()) continue; // keep ridden entities and the caster's vehicle
                entity.method_31472();
            }
        }
    }

    /** Pushes entities between the two radii radially outward and up, and hurts affected living
     *  entities; creative and spectator players are skipped. */
    private void blast(double from, double to) {
        class_238 zone = new class_238(target.field_1352 - to, level.method_31607(), target.field_1350 - to,
                target.field_1352 + to, level.method_31600() - 1, target.field_1350 + to);
        for (class_1297 e : level.method_8333(null, zone, e -> {
            double d = Math.hypot(e.method_23317() - target.field_1352, e.method_23321() - target.field_1350);
            return d > from && d <= to;
        })) {
            if (e instanceof class_1657 player && (player.method_7337() || player.method_7325())) continue;
            double d = Math.hypot(e.method_23317() - target.field_1352, e.method_23321() - target.field_1350);
            // k is 1 at the field edge and 0 at BLAST_REACH · radius. At d = 1.75 · radius, k =
            // 0.5, giving a push of 2.6, a lift of 1.2 and damage 4 + 6.5 = 10.5, capped by
            // tuning.damage().
            double k = 1.0 - (d - radius) / (radius * (BLAST_REACH - 1)); // strongest at the field edge
            class_243 out = new class_243(e.method_23317() - target.field_1352, 0,
                    e.method_23321() - target.field_1350).method_1029();
            e.method_18799(e.method_18798().method_1019(out.method_1021(1.2 + 2.8 * k)).method_1031(0, 0.6 + 1.2 * k, 0));
            e.field_6037 = true;
            // The caster is also hurt by its own blast, with no attacker set.
            if (e instanceof class_1309 living && (living == caster || SpellUtil.affects(living, caster))) {
                float damage = (float) (4 + 26 * k * k);
                SpellUtil.hurt(level, living, living == caster ? null : caster,
                        tuning.erases() ? ModDamageTypes.SHOOTING_STAR : ModDamageTypes.SHOOTING_STAR_HIT,
                        Math.min(damage, tuning.damage()));
            }
        }
    }

    private void releaseTicket() {
        // The guard makes release happen once, whether from onTick or onEnd.
        if (ticketHeld) {
            ticketHeld = false;
            level.method_14178().method_17300(TICKET, ticketAt, ticketRadius, ticketAt);
        }
    }

    @Override
    protected void onEnd() {
        // The area ticket is released here even if the carving has not finished.
        Carving.linger(carving);
        releaseTicket();
    }
}
