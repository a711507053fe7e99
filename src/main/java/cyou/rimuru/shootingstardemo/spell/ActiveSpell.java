package cyou.rimuru.shootingstardemo.spell;

import cyou.rimuru.shootingstardemo.magic.Skill;
import cyou.rimuru.shootingstardemo.magic.SkillSet;
import cyou.rimuru.shootingstardemo.magic.Tuning;
import cyou.rimuru.shootingstardemo.net.SpellFxPayload;

import java.util.UUID;

import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * A skill in action, ticking on the server until it has run its course. {@link #origin} and
 * {@link #target} anchor the cast and feed the client effects; skills that follow the caster
 * read {@link #casterPos()} instead, and may push further stations via {@link #fxTargets()}.
 */
public abstract class ActiveSpell {
    public final Skill skill;
    public final class_3218 level;
    public final UUID casterId;
    public final class_243 origin;
    public final class_243 target;
    public final long seed;
    public final boolean empowered;

    /** This cast's levels of every stat; see {@link Tuning} for what reads which. */
    public final Tuning tuning;

    /** The caster, refreshed at the top of every {@link #tick()}; null once they are offline. */
    protected class_3222 caster;

    /**
     * Count of timeline steps already run; onTick receives each value from 0 upward, once each and
     * in order.
     */
    protected int age;

    /** Timeline accumulator; see {@link #tick()}. */
    private double clock;

    protected ActiveSpell(Skill skill, class_3222 caster, class_243 origin, class_243 target, long seed,
                          boolean empowered) {
        this(skill, caster, origin, target, seed, empowered, Tuning.initial(skill));
    }

    protected ActiveSpell(Skill skill, class_3222 caster, class_243 origin, class_243 target, long seed,
                          boolean empowered, Tuning tuning) {
        this.skill = skill;
        this.tuning = tuning;
        // The level and casterId are fixed at cast time, even if the caster later changes world.
        this.level = caster.method_51469();
        this.casterId = caster.method_5667();
        this.caster = caster;
        this.origin = origin;
        this.target = target;
        this.seed = seed;
        this.empowered = empowered;
    }

    /**
     * Advances one server tick, returning whether the spell has played out.
     *
     * <p>The timeline is a float, not an int: {@link #tuning} scales its speed, so a spell can
     * run at half pace or several times over. {@link #age()} stays an int; a tick may step the
     * timeline several times, or not at all.
     *
     * <p>The caster is re-fetched every tick so that a spell locking onto them never chases a
     * stale reference.
     */
    final boolean tick() {
        caster = level.method_8503().method_3760().method_14602(casterId);
        if (caster != null && caster.method_37908() != level) {
            caster = null; // changed dimension; this world no longer knows them
        }

        // The small epsilon absorbs float drift: ten additions of 0.1 can land just under 1.0, and
        // without it that step would slip to the following tick.
        int ticks = (int) Math.floor(clock + 1e-6);
        // stops stepping once the spell has played out, so a fast cast ends exactly when it
        // would have at normal speed rather than carrying phantom ticks past the end
        while (age <= ticks && !finished()) {
            onTick(age);
            age++;
        }
        // Advanced after stepping, so the first tick always runs step 0. At speed 0.5, steps 0, 1,
        // 2 fall on ticks 1, 3, 5. At speed 2, every tick after the first runs two steps.
        clock += tuning.speed();
        return finished();
    }

    /**
     * Whether {@link #age()} has run past the end of the timeline. Subclasses may override this
     * to outlive the skill's duration.
     */
    protected boolean finished() {
        return age > skill.duration();
    }

    /** Runs one step of the timeline at {@code age}. */
    protected abstract void onTick(int age);

    /**
     * Extra living-entity stations pushed to the client, by entity id, alongside the caster. Only
     * for spells whose effect rides an entity rather than a point.
     */
    protected int[] fxTargets() {
        return new int[0];
    }

    /** Builds this cast's wire form, carrying {@link #fxTargets()}. */
    public SpellFxPayload fxPayload() {
        // With the caster offline, the payload carries entity id -1 and yaw 0. In the flags, bit 1
        // marks empowered, and bit 4 (griefing) is only ever set together with bit 1.
        return new SpellFxPayload(SkillSet.indexOf(skill), caster == null ? -1 : caster.method_5628(),
                origin.field_1352, origin.field_1351, origin.field_1350,
                target.field_1352, target.field_1351, target.field_1350,
                caster == null ? 0f : caster.method_36454(), seed, fxTargets(),
                // griefing is the server's rule, not the viewer's, so it travels with the cast
                (empowered ? SpellFxPayload.FLAG_EMPOWERED : 0)
                        | (empowered && SpellUtil.griefing(level) ? SpellFxPayload.FLAG_GRIEFING : 0),
                tuning.power(), tuning.speed());
    }

    /**
     * How far from {@link #target} the broadcast must reach, in blocks. Casts that can travel
     * farther widen this.
     */
    public double fxRange() {
        return SpellUtil.BROADCAST_RANGE;
    }

    /** Runs once, when the spell ends for real on the server (not on any client). */
    protected void onEnd() {
    }

    public int age() {
        return age;
    }

    /**
     * Converts a span of timeline ticks into wall-time ticks, shrinking as the timeline
     * accelerates; never less than one.
     */
    protected int realTicks(int timelineTicks) {
        // Example: 40 timeline ticks at speed 2 give 20, and at speed 0.5 they give 80. A span of
        // 0 still yields 1.
        return Math.max(1, Math.round(timelineTicks / tuning.speed()));
    }

    /**
     * Where the caster is now, if they are still alive in this level; otherwise the caster's
     * position when the cast began.
     */
    protected class_243 casterPos() {
        // Falls back to origin rather than null, so callers always get a position.
        return caster != null && caster.method_5805() ? caster.method_19538() : origin;
    }

    /** Cubic ease-out, so motion rushes out of the gate and settles rather than marching evenly. */
    protected static double easeOutCubic(double t) {
        // Clamped so callers may pass raw progress past either end; an input of 0.5 maps to 0.875.
        t = Math.max(0.0, Math.min(1.0, t));
        return 1.0 - Math.pow(1.0 - t, 3.0);
    }
}
