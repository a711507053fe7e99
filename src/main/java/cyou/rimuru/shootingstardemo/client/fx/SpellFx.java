package cyou.rimuru.shootingstardemo.client.fx;

import cyou.rimuru.shootingstardemo.client.cinematic.Subject;
import cyou.rimuru.shootingstardemo.client.render.PostPass;
import cyou.rimuru.shootingstardemo.client.render.ScreenFx;
import cyou.rimuru.shootingstardemo.magic.Skill;
import cyou.rimuru.shootingstardemo.magic.SkillSet;
import cyou.rimuru.shootingstardemo.magic.Tuning;
import cyou.rimuru.shootingstardemo.net.SpellFxPayload;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_2390;
import net.minecraft.class_2394;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_6880;

import org.joml.Vector3f;

/** One running client-side cast effect, rebuilt from a {@link SpellFxPayload}.
 *  {@link #tick} runs {@link #onTick} once for every whole local tick of the
 *  speed-scaled clock; {@link #time} gives shaders and screen passes a
 *  continuous phase. {@code seed} makes randomness identical across players. */
@Environment(EnvType.CLIENT)
public abstract class SpellFx {

    protected final Skill skill;
    protected final SpellFxPayload data;
    protected final class_243 origin, target;
    protected final long seed;
    /** [0,1] from the low 16 bits of the seed. Same on every client. */
    protected final float seedF;
    protected final boolean empowered;
    protected final class_5819 random;
    protected final float speed;
    protected int age;
    /** Fractional progress, unit = local ticks. Ticking consumes whole units. */
    private double clock;

    protected SpellFx(SpellFxPayload data) {
        this.skill = SkillSet.byIndex(data.spell());
        this.data = data;
        this.origin = new class_243(data.ox(), data.oy(), data.oz());
        this.target = new class_243(data.tx(), data.ty(), data.tz());
        this.seed = data.seed();
        // Low 16 bits scaled into [0,1]: 0xFFFF gives 1.0, 0x8000 gives about 0.5.
        this.seedF = (float) ((seed & 0xFFFFL) / 65535.0);
        // Bit 0 of flags marks an empowered cast.
        this.empowered = (data.flags() & SpellFxPayload.FLAG_EMPOWERED) != 0;
        // Seeded from the payload so every client draws the same values, as long as the draws
        // happen in the same order.
        this.random = class_5819.method_43049(seed);
        this.speed = Tuning.SPEED.clamp(data.speed());
    }

    /** Advance by {@code speed}: runs {@link #onTick} for every whole local
     *  tick reached since the last call. */
    final void tick(class_310 mc, class_638 level) {
        // The 1e-6 lets an accumulated 2.9999999 count as tick 3. Every local index reaches onTick
        // exactly once, in order.
        int n = (int) Math.floor(clock + 1e-6);
        // At speed 0.5 a call runs no ticks every other time; at speed 2 it runs two per call. The
        // first call always runs tick 0.
        while (age <= n) {
            onTick(mc, level, age);
            age++;
        }
        // The clock advances after ticking, so tick 0 fires on the first call.
        clock += speed;
    }

    /** Continuous effect time in local ticks, interpolated by the partial tick. */
    public float time(float pt) {
        // clock - speed is the clock value this call's ticks were counted from. At speed 1, after
        // the first call, this gives 1 + pt. The first call runs tick 0 alone at any speed, so
        // before it the time runs from 0 to 1.
        return age == 0 ? pt : (float) (clock - speed + 1.0 + pt * speed);
    }

    /** Local ticks advanced per game tick. */
    public float speed() { return speed; }

    /** Spawn this tick's particles and sounds. */
    protected abstract void onTick(class_310 mc, class_638 level, int local);

    /** Whether this effect has run its full {@link #duration()} and should be retired. */
    public boolean finished() {
        // onTick has then run for local 0..duration, duration + 1 calls in all.
        return age > duration();
    }

    /** Length in local ticks; the skill's duration by default. */
    protected int duration() {
        return skill.duration();
    }

    /** Hook called just before removal. */
    protected void onRemoved() {}

    /** Point the effect centres on; the cast target by default. */
    public class_243 focus() {
        return target;
    }

    /** Effect range; 600 blocks by default. */
    public double range() {
        return 600.0;
    }

    /** Adds this frame's full-screen passes. */
    public void passes(Frame frame, List<PostPass> sink) {}

    /** Writes this frame's screen-effect parameters. */
    public void screen(Frame frame, ScreenFx out) {}

    /** Draws HUD overlays. */
    public void hud(class_332 gfx, Frame frame) {}

    public int casterId() { return data.casterId(); }

    /** This visual's skill. */
    public Skill skill() { return skill; }
    public long seed() { return seed; }
    public int age() { return age; }
    public boolean empowered() { return empowered; }

    private Subject subject;

    /** The caster for cutscenes: the live entity's position when it is loaded,
     *  else the emission origin; facing is fixed from the emitted yaw. */
    public Subject subject() {
        // Built once and cached; the facing is fixed from the yaw at the first call.
        if (subject == null) {
            double yaw = Math.toRadians(data.yaw());
            // Yaw 0 faces +z; 90° faces -x.
            final class_243 facing = new class_243(-Math.sin(yaw), 0, Math.cos(yaw));
            subject = new Subject() {
                public class_243 feet(float pt) {
                    // A live entity interpolates for free; the snapshot is the
                    // fallback when it is gone.
                    class_638 lvl = class_310.method_1551().field_1687;
                    class_1297 live = lvl == null ? null : caster(lvl);
                    return live != null ? live.method_30950(pt) : origin;
                }
                public class_243 target() { return cutsceneTarget(); }
                public class_243 forward() { return facing; }
            };
        }
        return subject;
    }

    /** Where the cutscene looks; the cast target by default. */
    protected class_243 cutsceneTarget() { return target; }

    /** Authored caster pose for this frame, or null when the effect drives none. */
    CasterPose casterPose(float pt) { return null; }
    /** Whether the effect is silencing at camera position {@code cam}; false by default. */
    boolean silencing(class_243 cam) { return false; }

    /** The caster by id, or null if the entity is not loaded. */
    protected class_1297 caster(class_638 level) { return level.method_8469(data.casterId()); }

    /** The caster's position this frame, or the origin snapshot if the entity is gone. */
    protected class_243 casterPos(Frame f) {
        // Interpolated with the partial tick. The level overload below returns the unsmoothed tick
        // position.
        class_1297 live = f.minecraft().field_1687 == null ? null : caster(f.minecraft().field_1687);
        return live != null ? live.method_30950(f.partial()) : origin;
    }

    /** Same, resolved against an explicit level at tick time. */
    protected class_243 casterPos(class_638 level) {
        class_1297 e = caster(level);
        return e != null ? e.method_19538() : origin;
    }

    /** Effect time in seconds (local ticks / 20). */
    protected float seconds(Frame frame) { return time(frame.partial()) / 20f; }
    /** Effect time in local ticks, including the partial tick. */
    protected float ticks(Frame frame) { return time(frame.partial()); }

    // ── authored timeline helpers ──────────────────────────────────────────

    /** Fade in across [aIn,aPeak], hold, fade out across [aFall,end]. */
    protected static float window(float t, float aIn, float aPeak, float aFall, float end) {
        // The 0.001 floor avoids division by zero when a ramp has zero length. window(t, 0, 10,
        // 20, 30) is 0.5 at t = 5 and at t = 25.
        double up = class_3532.method_15350((t - aIn) / Math.max(aPeak - aIn, 0.001), 0.0, 1.0);
        double down = class_3532.method_15350((t - aFall) / Math.max(end - aFall, 0.001), 0.0, 1.0);
        return (float) (up * (1.0 - down));
    }

    /** 1 with the camera at {@code at}, 0 at {@code range} — the shared falloff for screen FX. */
    protected static float proximity(Frame f, class_243 at, double range) {
        // range should be positive. Beyond it the result clamps to 0.
        return (float) class_3532.method_15350(1.0 - f.camera().method_1022(at) / range, 0.0, 1.0);
    }

    /** Impact frames for 0.22 s in 0.045 s steps, alternating the two modes and
     *  skipping the third step, anchored at the screen position of {@code at}. */
    protected static void impactFrames(ScreenFx out, float since, class_243 at,
                                       int first, int second, float weight) {
        if (since < 0f || since > 0.22f || weight <= 0f) return;
        // Steps 0..4 fall inside 0.22 s, giving first, second, (skipped), second, first.
        int stepIndex = (int) (since / 0.045f);
        if (stepIndex == 2) return;
        float[] focus = FxManager.uv(at);
        out.addImpact(weight, stepIndex % 2 == 0 ? first : second, focus[0], focus[1]);
    }

    /** Plays {@code modes} one per {@code frame} seconds after the impact; a
     *  negative mode skips that step. */
    protected static void impactSequence(ScreenFx out, float since, class_243 at,
                                         float weight, float frame, int... modes) {
        if (since < 0f || weight <= 0f) return;
        // frame must be positive. Since 0.12 with frame 0.05 selects modes[2].
        int step = (int) (since / frame);
        if (step >= modes.length || modes[step] < 0) return;
        float[] focus = FxManager.uv(at);
        out.addImpact(weight, modes[step], focus[0], focus[1]);
    }

    /** Stopped-time look: desaturated, contrasty and grainy, with stepped frames
        once the weight passes one half. */
    protected static void stoppedWorld(ScreenFx out, float worldT, float fps) {
        if (worldT <= 0.001f) return;
        // Taking the max lets several effects overlap at the strength of the strongest, not their
        // sum.
        out.desaturate = Math.max(out.desaturate, worldT);
        out.contrast = Math.max(out.contrast, 0.30f * worldT);
        out.keepHot = Math.max(out.keepHot, worldT);
        out.grain = Math.max(out.grain, 0.35f * worldT);
        // A stepFps of 0 means unset; otherwise the lowest requested rate wins.
        if (worldT > 0.5f && fps > 0f) out.stepFps = out.stepFps > 0f ? Math.min(out.stepFps, fps) : fps;
    }

    /** Gaussian sample scaled by {@code s}. */
    protected double gauss(double s) {
        return random.method_43059() * s;
    }

    // ── client-side emit helpers ───────────────────────────────────────────

    /** Plays a client-only sound at {@code at}. */
    protected static void play(class_638 level, class_3414 sound,
                               class_243 at, float volume, float pitch) {
        level.method_8486(at.field_1352, at.field_1351, at.field_1350, sound, class_3419.field_15248,
                volume, pitch, false);
    }

    protected static void play(class_638 level,
                               class_6880<class_3414> sound,
                               class_243 at, float volume, float pitch) {
        play(level, sound.comp_349(), at, volume, pitch);
    }

    protected static void particle(class_638 level, class_2394 options,
                                   class_243 at, double vx, double vy, double vz) {
        level.method_8466(options, true, at.field_1352, at.field_1351, at.field_1350, vx, vy, vz);
    }

    /** Dust particle of the given 0xRRGGBB colour and scale. */
    protected static class_2390 dust(int rgb, float scale) {
        // 0xFF8000 gives (1, 0.5, 0).
        return new class_2390(new Vector3f(
                ((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f,
                (rgb & 0xFF) / 255f), scale);
    }

    /** {@code points} particles at random angles on a ring of radius {@code r}
     *  around {@code centre}, moving outward at {@code speed}. */
    protected void ring(class_638 level, class_2394 options, class_243 centre,
                        double r, int points, double speed, double vy) {
        for (int i = 0; i < points; i++) {
            // Draws from the shared seeded random, so calling ring shifts every later draw of this
            // effect.
            double a = random.method_43058() * Math.PI * 2;
            double cx = Math.cos(a), cz = Math.sin(a);
            particle(level, options, centre.method_1031(cx * r, 0, cz * r), cx * speed, vy, cz * speed);
        }
    }

    /** Zeroed buffer for {@code len} vec4 uniforms. */
    protected static float[] vec4s(int len) {
        return new float[len * 4];
    }
}
