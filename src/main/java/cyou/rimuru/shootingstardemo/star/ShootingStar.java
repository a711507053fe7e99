/*
 * Runs a single strike on a fixed timeline. At EVAC the area around the landing point is cleared
 * via StarEngine.clear, which also gives the spared position. At IMPACT a Carving of the full
 * radius starts and a beam column burns entities every other tick, shrinking from COLLAPSE to
 * nothing by GONE. One region ticket on the landing chunk is added in the constructor and removed
 * once, after the carving finishes or at onEnd, while the carving streams its own radius-0
 * tickets.
 */
package cyou.rimuru.shootingstardemo.star;

import cyou.rimuru.shootingstardemo.magic.Tuning;
import cyou.rimuru.shootingstardemo.spell.ActiveSpell;
import cyou.rimuru.shootingstardemo.spell.SpellUtil;

import java.util.Comparator;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3230;
import net.minecraft.class_3532;

public final class ShootingStar extends ActiveSpell {

    public static final double RADIUS = 200;

    public static final int ARMED = 5;

    public static final int PRESS = 7;

    public static final int MARK = 9;

    /** The area around the target is cleared at this tick. */
    public static final int EVAC = 31;

    public static final int FIRE = 314;

    /** Strike: carving and the beam start. */
    public static final int IMPACT = 352;

    /** The beam starts shrinking. */
    public static final int COLLAPSE = 462;

    /** Beam gone. */
    public static final int GONE = 486;

    public static final int DURATION = 526;

    public static final double SKY_AIM = 260;

    public static final double REACH = 420;

    private static final class_3230<class_1923> TICKET =
            class_3230.method_14291("shooting_star_demo:shooting_star", Comparator.comparingLong(class_1923::method_8324));

    /**
     * Taken straight from tuning.power(); it is both the carving radius and the full beam radius.
     */
    public final double radius;
    private final int ticketRadius;
    private final class_1923 ticketAt;
    private class_2338 spared;
    private boolean ticketHeld = true;
    private Carving carving;

    public ShootingStar(class_3222 caster, class_243 landing, long seed, Tuning tuning) {
        super(StarSkill.THE_SHOOTING_STAR, caster, caster.method_19538(), landing, seed, false, tuning);
        this.radius = tuning.power();
        // Radius 200 gives ceil(216 / 16) = 14 chunks, then the cap applies.
        this.ticketRadius = Math.min((int) Math.ceil((radius + 16) / 16), Carving.MAX_TICKET_RADIUS);

        this.ticketAt = new class_1923(class_2338.method_49638(landing));
        level.method_14178().method_17297(TICKET, ticketAt, ticketRadius, ticketAt);
    }

    public static void init() {
    }

    /** The beam radius at {@code t}: 0 before the impact, {@code radius} until the collapse, then
     *  shrinking to nothing by {@link #GONE}. */
    public static double beamRadius(double t, double radius) {
        if (t < IMPACT) return 0;
        if (t < COLLAPSE) return radius;
        // k runs from 0 to 1 over the 24 ticks from COLLAPSE to GONE.
        double k = class_3532.method_15350((t - COLLAPSE) / (GONE - COLLAPSE), 0, 1);

        // The beam is half its radius at k of about 0.35 and zero at GONE.
        return radius * Math.pow(1 - k, 1.6);
    }

    @Override
    public double fxRange() {
        return radius + 400;
    }

    @Override
    protected void onTick(int t) {
        if (caster != null && t % 10 == 0) SpellUtil.ward(caster);

        // Only with a caster; otherwise spared stays null when the carving is built.
        if (t == EVAC && caster != null) spared = StarEngine.clear(caster, target, radius, realTicks(495));

        if (t == IMPACT)
            carving = new Carving(level, target, radius, spared).streaming(new Carving.Tickets() {
                @Override
                public void hold(class_1923 pos) {
                    level.method_14178().method_17297(TICKET, pos, 0, pos);
                }

                @Override
                public void release(class_1923 pos) {
                    level.method_14178().method_17300(TICKET, pos, 0, pos);
                }
            });

        // Ticked on every tick from IMPACT until done, the creation tick included.
        if (carving != null && !carving.done()) carving.tick();

        // Burns on even offsets from IMPACT up to GONE - 1; loose entities are removed at IMPACT
        // and every 10 ticks after.
        if (t >= IMPACT && t < GONE && (t - IMPACT) % 2 == 0) {
            burn(beamRadius(t, radius), t == IMPACT || (t - IMPACT) % 10 == 0);
        }

        // Checked only after IMPACT, by which point the carving has been created.
        if (ticketHeld && t > IMPACT && (carving == null || carving.done())) releaseTicket();
    }

    private void burn(double beamR, boolean loose) {
        // Skips negligible radii near the end of the collapse.
        if (beamR <= 0.5) return;

        class_238 column = new class_238(target.field_1352 - beamR, level.method_31607() - 64, target.field_1350 - beamR,
                target.field_1352 + beamR, level.method_31600() - 1 + 64, target.field_1350 + beamR);

        double r2 = beamR * beamR;
        // The box is square; this keeps only entities within the horizontal circle of the beam.
        List<class_1297> inside = level.method_8333(null, column,
                e -> class_3532.method_33723(e.method_23317() - target.field_1352) + class_3532.method_33723(e.method_23321() - target.field_1350) <= r2);

        for (class_1297 entity : inside) {
            if (entity instanceof class_1309 living) {
                if (StarEngine.kills(living, caster)) StarEngine.strike(level, living, caster, tuning.damage());
            } else if (loose && !(entity instanceof class_1657) && entity.method_5685().isEmpty() && (caster == null || entity != caster.method_5854()))
                // Loose non-living entities in the column are removed.
                entity.method_31472();
        }
    }

    private void releaseTicket() {
        if (ticketHeld) {
            ticketHeld = false;
            // Removed with the same radius it was added with.
            level.method_14178().method_17300(TICKET, ticketAt, ticketRadius, ticketAt);
        }
    }

    @Override
    protected void onEnd() {
        // Hands the carving to Carving.linger before the ticket is released.
        Carving.linger(carving);
        releaseTicket();
    }
}
