package cyou.rimuru.shootingstardemo.client.cinematic;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3532;

/**
 * An ordered list of {@link Shot}s played over one cast of one skill.
 *
 * <p>Every shot computes its pose from the {@link Subject} each frame, so the
 * camera follows where the subject and its target actually are.
 */
@Environment(EnvType.CLIENT)
public final class Cutscene {
    /** Default fade-in length. */
    static final int FADE_IN = 6;
    /** Fade-out over the cutscene's last frames. */
    static final int FADE_OUT = 14;

    final Subject subject;
    final List<Shot> shots;
    final int delay;
    final String title;
    final String tier;
    final int color;
    final int end;
    int fadeIn = FADE_IN;
    int priority = 1;
    boolean fullFrame;
    int age;
    float speed = 1f;
    /** Accumulated action time; scaled by {@link #speed}. */
    float clock;
    boolean skipped;
    int skipAge;

    public Cutscene(Subject subject, String tier, String title, int color,
                    int delay, List<Shot> shots) {
        this.subject = subject;
        this.tier = tier;
        this.title = title;
        this.color = color;
        this.delay = delay;
        this.shots = shots;
        // Shots must be non-empty, or get(-1) throws. end is in spell time and includes the
        // fade-out: a last shot ending at 475 gives end 489.
        end = shots.get(shots.size() - 1).end() + FADE_OUT;
    }

    /** Returns a copy extended by more shots. */
    public Cutscene extend(List<Shot> more) {
        // age, clock and skip state are not copied, so the copy starts again from time zero.
        List<Shot> all = new ArrayList<>(shots);
        all.addAll(more);
        Cutscene copy = new Cutscene(subject, tier, title, color, delay, all);
        copy.priority = priority;
        copy.fadeIn = fadeIn;
        copy.fullFrame = fullFrame;
        copy.speed = speed;
        return copy;
    }

    /** Starts at full weight without fading in. */
    public Cutscene hardCut() {
        // Changes this instance in place and returns it for chaining.
        fadeIn = 0;
        return this;
    }

    /** Shot-local end time of the last shot, before fade-out. */
    public int lastShotEnd() {
        return shots.get(shots.size() - 1).end();
    }

    /** Full-frame presentation without the letterbox bars. */
    public Cutscene fullFrame() {
        fullFrame = true;
        return this;
    }

    public Cutscene priority(int value) {
        priority = value;
        return this;
    }

    /** Slows (or speeds up) the camera along its shot list. */
    public Cutscene speed(float value) {
        speed = value;
        return this;
    }

    void advance() {
        age++;
        // age counts real ticks while clock moves by speed. At speed 0.5 the camera runs at half
        // pace, but skip timing, which uses age, stays in real ticks.
        clock += speed;
    }

    /** Spell-local time; negative while waiting out the wind-up delay. */
    float time(float partial) {
        // For example, clock 10, speed 0.5, partial 0.4 and delay 12 give 10 + 0.2 - 12 = -1.8.
        return clock + partial * speed - delay;
    }

    boolean started() {
        return clock >= delay;
    }

    boolean finished() {
        // After a skip, the cutscene ends FADE_OUT (14) real ticks later, whatever the speed.
        return time(0) > end || (skipped && age - skipAge > FADE_OUT);
    }

    /** Overall on-screen weight: 0 = absent, 1 = fully in control. */
    float weight(float partial) {
        float t = time(partial);
        if (t < 0) {
            return 0;
        }
        float in = fadeIn <= 0 ? 1 : smooth(t / fadeIn);
        // out starts falling at end - FADE_OUT and reaches 0 at end.
        float out = 1 - smooth((t - (end - FADE_OUT)) / FADE_OUT);
        if (skipped) {
            // The skip fade takes 8 ticks, so weight is already 0 before finished() drops the
            // cutscene at 14.
            out = Math.min(out, 1 - smooth((age + partial - skipAge) / 8f));
        }
        return Math.max(0, Math.min(in, out));
    }

    /** Camera pose at the given spell time. */
    CameraPose pose(float partial) {
        float t = time(partial);
        Shot current = shots.get(0);
        int index = 0;
        // Takes the last shot whose start is at or before t, so shots must be sorted by start.
        // Before the first start it falls back to shot 0.
        for (int i = 0; i < shots.size(); i++) {
            if (t >= shots.get(i).start()) {
                current = shots.get(i);
                index = i;
            }
        }
        CameraPose pose = evaluate(current, t, partial);
        if (index > 0 && current.blendIn() > 0
                && t - current.start() < current.blendIn()) {
            Shot previous = shots.get(index - 1);
            // The blend starts from the previous shot's pose held at its end and eases into the
            // current shot over blendIn.
            CameraPose from = evaluate(previous, previous.end(), partial);
            pose = from.lerp(pose, smooth((t - current.start()) / current.blendIn()));
        }
        return pose;
    }

    private CameraPose evaluate(Shot shot, float t, float partial) {
        // Clamping holds a shot's final pose past its end. The floor of 1 avoids dividing by zero
        // for zero-length shots.
        float k = class_3532.method_15363((t - shot.start())
                / Math.max(1f, shot.end() - shot.start()), 0, 1);
        return shot.path().pose(subject, partial, easeInOut(k));
    }

    // -- Easings -------------------------------------------------------------------

    static float smooth(float x) {
        x = class_3532.method_15363(x, 0, 1);
        // Smoothstep: 0.25 gives 0.15625 and 0.5 gives 0.5.
        return x * x * (3 - 2 * x);
    }

    static float easeInOut(float x) {
        // Cubic ease: 0.25 gives 0.0625, 0.5 gives 0.5 from both sides, and 0.75 gives 0.9375.
        return x < 0.5f ? 4 * x * x * x : 1 - (float) Math.pow(-2 * x + 2, 3) / 2;
    }
}
