package cyou.rimuru.shootingstardemo.magic;

/**
 * What the player asks of a cast: {@code power}, {@code damage} and projectile {@code speed}.
 * An infinite damage means erase, read through {@link #erases()}.
 */
public record Tuning(float power, float damage, float speed) {

    /** The ladder's top rung; means "erase". */
    public static final float INFINITE = Float.POSITIVE_INFINITY;
    /** The damage ladder as the player sees it, one step per gesture. */
    public static final float[] DAMAGE_STEPS = {
            2f, 3f, 4f, 5f, 6f, 8f, 10f, 12f, 15f, 20f, 25f, 30f, 40f, 50f, 60f, 80f, 100f, 150f, 200f, 300f, 500f, 1000f, INFINITE
    };

    /** Range of the projectile speed multiplier; its initial value is 1. */
    public static final Power SPEED = new Power(0.3f, 3f, 1f, true, 0f);

    public static Tuning initial(Skill skill) {
        Power p = skill.power();
        return new Tuning(p == null ? 1f : p.initial(), INFINITE, SPEED.initial());
    }

    /** Into each skill's range and the ladder's, so no client can push past either. */
    public Tuning clampFor(Skill skill) {
        Power range = skill.power();
        float p = range == null ? 1f : range.clamp(power);
        float d = damage >= DAMAGE_STEPS[0] ? damage : DAMAGE_STEPS[0]; // at least the lowest rung
        return new Tuning(p, d, SPEED.clamp(speed));
    }

    /** Whether this asks to erase, rather than to do harm. */
    public boolean erases() { return damage == INFINITE; }

    /** Index of the ladder rung nearest to {@code damage} on a log scale; infinity maps to the
     * top rung. */
    public static int damageStep(float damage) {
        int best = 0;
        for (int i = 1; i < DAMAGE_STEPS.length; i++) {
            if (Math.abs(Math.log(DAMAGE_STEPS[i] / damage)) < Math.abs(Math.log(DAMAGE_STEPS[best] / damage))
                    || damage == INFINITE && DAMAGE_STEPS[i] == INFINITE) best = i;
        }
        return best;
    }
}
