package cyou.rimuru.shootingstardemo.magic;

/**
 * An adjustable range for a skill's value: {@code min}, {@code max} and the {@code initial}
 * value. A {@code factor} range is laid out logarithmically on the rail, a plain one linearly.
 */
public record Power(float min, float max, float initial, boolean factor, float blocks) {

    /** Snap step of a linear range. */
    private static final float BLOCK_STEP = 10f;

    public float clamp(float v) {
        if (Float.isNaN(v)) return initial;
        return Math.max(min, Math.min(max, v));
    }

    /** A value's position on the rail, from 0 to 1. */
    public float position(float v) {
        v = clamp(v);
        if (factor) return (float) (Math.log(v / min) / Math.log(max / min));
        return (v - min) / (max - min);
    }

    /** Position back to a value, snapped to something a reader can act on. */
    public float at(float pos) {
        pos = Math.max(0f, Math.min(1f, pos));
        float v = factor
                ? (float) (min * Math.pow(max / min, pos))
                : min + (max - min) * pos;
        return snap(v);
    }

    /** Rounds to a readable value — multiples of 10 on a linear range; on a factor range steps of
     * 0.05 below 1, 0.1 below 10 and 0.5 above — then clamps. */
    public float snap(float v) {
        float s;
        if (!factor) s = Math.round(v / BLOCK_STEP) * BLOCK_STEP;
        else if (v < 1f) s = Math.round(v * 20f) / 20f;
        else if (v < 10f) s = Math.round(v * 10f) / 10f;
        else s = Math.round(v * 2f) / 2f;
        return clamp(s);
    }

    /** Next readable value in {@code dir}, searched along the rail in steps of 1/60 through at
     * most 40 steps. Returns the current value when no different one is found. */
    public float step(float v, int dir) {
        float cur = clamp(v);
        float pos = position(cur);
        for (int i = 1; i <= 40; i++) {
            float next = at(pos + dir * i / 60f);
            if (next != cur) return next;
        }
        return cur;
    }
}
