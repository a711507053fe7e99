package cyou.rimuru.shootingstardemo.client.fx;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1113;
import net.minecraft.class_1117;
import net.minecraft.class_2960;
import net.minecraft.class_3419;

/**
 * One cue of a film score. It fades in over its first ticks, fades to silence once the next
 * cue takes over, and is then done, so the sound manager drops it. Away from speed 1 it plays
 * the time-stretched twin, like every {@link StretchedSound}.
 */
@Environment(EnvType.CLIENT)
public final class ScoreCue extends StretchedSound implements class_1117 {

    private final float full;
    private final int fadeIn;
    private int age;
    /** Length of the fade-out in ticks, or -1 while none was asked for. */
    private int fadeOut = -1;
    private int fading;
    /** Volume the fade-out starts from. */
    private float from;
    private boolean done;

    public ScoreCue(float speed, class_2960 location, float volume, int fadeIn, class_1113.class_1114 attenuation,
                    double x, double y, double z, boolean relative) {
        super(speed, location, class_3419.field_15248, volume, 1f, class_1113.method_43221(), false, 0,
                attenuation, x, y, z, relative);
        this.full = volume;
        this.fadeIn = fadeIn;
        // A fading cue starts on the first step of its ramp, not silent. With fadeIn 0 it starts
        // at full volume.
        field_5442 = ramp(0);
    }

    /** Volume {@code ticks} into the fade-in: fadeIn 3 gives 1/4, 2/4, 3/4, then full. */
    private float ramp(int ticks) {
        return full * Math.min(1f, (ticks + 1) / (float) (fadeIn + 1));
    }

    @Override
    public void method_16896() {
        if (done) return;
        age++;
        if (fadeOut < 0) {
            field_5442 = ramp(age);
            return;
        }
        // Linear to silence from wherever the cue stood when fadeOut was called.
        fading++;
        field_5442 = from * Math.max(0f, 1f - fading / (float) fadeOut);
        done = fading >= fadeOut;
    }

    /** Fades from the current volume to silence over {@code ticks}; the cue is then done. */
    public void fadeOut(int ticks) {
        if (fadeOut >= 0) return;
        fadeOut = Math.max(1, ticks);
        from = field_5442;
    }

    @Override
    public boolean method_4793() {
        return done;
    }
}
