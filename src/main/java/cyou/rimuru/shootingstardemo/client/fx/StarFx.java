package cyou.rimuru.shootingstardemo.client.fx;

import cyou.rimuru.shootingstardemo.client.cinematic.CutsceneDirector;
import cyou.rimuru.shootingstardemo.client.cinematic.StarCutscenes;
import cyou.rimuru.shootingstardemo.client.cinematic.Subject;
import cyou.rimuru.shootingstardemo.client.render.FxTextures;
import cyou.rimuru.shootingstardemo.client.render.PostPass;
import cyou.rimuru.shootingstardemo.client.render.ScreenFx;
import cyou.rimuru.shootingstardemo.client.render.Uniforms;
import cyou.rimuru.shootingstardemo.net.SpellFxPayload;
import cyou.rimuru.shootingstardemo.registry.ModSounds;
import cyou.rimuru.shootingstardemo.star.ShootingStar;
import cyou.rimuru.shootingstardemo.star.StarSkill;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1113;
import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_638;

/**
 * Client effect of The Shooting Star. The timeline, in ticks:
 *
 * 0)  arm cue; the caster preloads the cutscene textures
 * 7)  press cue
 * 9)  the target is marked
 * 29) countdown
 * 44) ascent cue (cutscene only)
 * 238) gun cue (cutscene only)
 * 314) fire cue (cutscene only)
 * 352) IMPACT: the beam starts
 * 352-486) the beam burns outward
 * 462) collapse cue; 490 aftermath cue
 * 486-1286) ash around the zone's edge
 *
 * While the caster's cutscene covers the screen, the gun and space passes replace the world pass.
 */
@Environment(EnvType.CLIENT)
public final class StarFx extends SpellFx {

    // timeline ticks
    static final int ARMED = 5;
    static final int PRESS = 7;
    static final int MARK = 9;
    static final int FIRE = 314;
    static final int IMPACT = 352;
    static final int COLLAPSE = 462;
    static final int GONE = 486;
    static final int COUNTDOWN = 29;
    private static final int RED = 0xFF3348;
    private static final String[] GUN_TEXTURES = {"MilkyTop"};
    static final int HUSH_END = 462;

    /**
     * Fetched once, so every later call and every CutsceneDirector query uses this same object.
     */
    private final Subject subject = super.subject();
    public final float R;

    /** Whether the local player cast this. */
    public final boolean mine;
    private final List<class_1113> filmSounds = new ArrayList<>();
    private ScoreCue cue;

    private static final int CUE_FADE = 3;
    private boolean filmed;

    StarFx(SpellFxPayload payload) {
        super(payload);
        // R is held to the skill's power range.
        this.R = StarSkill.THE_SHOOTING_STAR.power().clamp(payload.power());
        var mc = class_310.method_1551();
        // Without a local player, nothing counts as cast by this client.
        this.mine = mc.field_1724 != null && mc.field_1724.method_5628() == payload.casterId();
    }

    /** Every client of the world gets the sky and the flame. Only the caster gets the movie. */
    public static void start(StarSkill skill, SpellFxPayload payload) {
        var fx = new StarFx(payload);
        TimeStretch.warm("star_", fx.speed);
        FxManager.add(fx);
        // A caster with automatic cutscenes off gets neither the cutscene nor the cast titles.
        if (fx.mine && CutsceneDirector.automatic()) {
            // only the caster gets the cameras: a watcher keeps their camera their own
            CutsceneDirector.play(StarCutscenes.theShootingStar(fx.subject(), fx).speed(fx.speed));
        } else if (!fx.mine) {
            CastTitles.show(skill, false, fx.focus());
        }
    }

    @Override
    protected int duration() {
        // 1386 = GONE + 800 ash ticks + 100. worldPass and the aftermath window also end at 1386;
        // change them together.
        return 1386;
    }

    @Override
    public Subject subject() {
        return subject;
    }

    @Override
    public double range() {
        // At least R + 400; with R = 30 that is 430.
        return Math.max(super.range(), R + 400);
    }

    /**
     * The point on the zone's edge toward {@code from}, raised toward its height by at most 80 blocks.
     */
    class_243 edgeToward(class_243 from) {
        var d = new class_243(from.field_1352 - target.field_1352, 0, from.field_1350 - target.field_1350);
        double h = d.method_1033();
        // The camera is straight above or below the centre: return the centre rather than divide
        // by zero.
        if (h < 0.001) return target;
        // For example, with R = 30 and a camera 50 blocks out, the scale is 30/50, giving a point
        // 30 blocks out. A camera 120 above is raised by 80; a camera below is raised by 0.
        return target.method_1019(d.method_1021(Math.min(h, R) / h))
                .method_1031(0, Math.min(Math.max(from.field_1351 - target.field_1351, 0), 80), 0);
    }

    /** Whether the cutscene currently owns this effect. */
    boolean inFilm() {
        // A stricter threshold than the 0.001 used by passes and screen. Sounds switch only once
        // the cutscene holds most of the weight.
        return CutsceneDirector.weight(subject) > 0.5f;
    }

    float filmTime(float partial) {
        return CutsceneDirector.time(subject, partial);
    }

    /** Film sounds play relative to the listener and are stopped with the film. */
    private class_1113 sound(class_3414 sound, class_243 where, float volume, boolean head) {
        class_1113 s = head ? new StretchedSound(speed, sound.method_14833(), class_3419.field_15248, Math.min(1f, volume), 1f,
                class_1113.method_43221(), false, 0, class_1113.class_1114.field_5478, 0, 0, 0, true)
                : new StretchedSound(speed, sound.method_14833(), class_3419.field_15248, volume * 16f, 1f,
                class_1113.method_43221(), false, 0, class_1113.class_1114.field_5476, where.field_1352, where.field_1351, where.field_1350, false);
        // Only head sounds are recorded. Positional sounds, with volume scaled by 16 and no cap,
        // keep playing after the film stops.
        if (head) filmSounds.add(s);
        class_310.method_1551().method_1483().method_4873(s);
        return s;
    }

    /** Starts the next score cue, fading out the previous one. */
    private void cue(class_3414 sound, class_243 where, boolean head) {
        cue(sound, where, head, head);
    }

    /** {@code record} decides whether the cue is stopped together with the film sounds. */
    private void cue(class_3414 sound, class_243 where, boolean head, boolean record) {
        // The new cue gets the CUE_FADE value only when a previous cue exists and passes both
        // checks. The first cue, or one after stopFilmSounds cleared it, starts with 0.
        boolean fading = cue != null && !cue.method_4793() && class_310.method_1551().method_1483().method_4877(cue);
        var c = head ? new ScoreCue(speed, sound.method_14833(), 1f,
                fading ? CUE_FADE : 0, class_1113.class_1114.field_5478, 0, 0, 0, true)
                : new ScoreCue(speed, sound.method_14833(), 1f,
                fading ? CUE_FADE : 0, class_1113.class_1114.field_5476, where.field_1352, where.field_1351, where.field_1350, false);
        if (cue != null) cue.fadeOut(CUE_FADE);
        if (record) filmSounds.add(c);
        class_310.method_1551().method_1483().method_4873(c);
        // The field is replaced even for an unrecorded cue, so the next cue still fades that one
        // out.
        cue = c;
    }

    /** The score ends where the movie ends. */
    private void stopFilmSounds() {
        // forget the current cue if it is about to be stopped
        if (cue != null && filmSounds.contains(cue)) cue = null;
        for (var s : filmSounds) class_310.method_1551().method_1483().method_4870(s);
        filmSounds.clear();
    }

    @Override
    protected void onRemoved() {
        stopFilmSounds();
    }

    private class_243 ground(class_638 world, double x, double z) {
        int y = world.method_8624(class_2902.class_2903.field_13203, class_3532.method_15357(x), class_3532.method_15357(z));
        // no ground in the heightmap: fall back to the target's height
        return new class_243(x, y <= world.method_31607() ? target.field_1351 : y, z);
    }

    @Override
    protected void onTick(class_310 mc, class_638 world, int t) {
        boolean film = inFilm();
        // Sticky: once the cutscene has owned this effect, leaving it still counts as filmed.
        filmed |= film;
        // leaving the cutscene before impact silences its score
        if (filmed && !film && !filmSounds.isEmpty() && t < IMPACT) stopFilmSounds();
        class_243 at = casterPos(world);
        class_243 edge = edgeToward(FxManager.camera());

        if (t == 0) {
            if (mine) StarPath.SAMPLERS.values().forEach(FxTextures::request); // preload the cutscene textures
            // film picks both placement and recording. In the cutscene the cue plays at the
            // listener and stops with the film. Outside it, the cue sits at the caster and is not
            // recorded.
            cue(ModSounds.STAR_RG_ARM, at, film);
        }
        if (t == PRESS) cue(ModSounds.STAR_RG_PRESS, at, film);
        if (t == MARK) {
            // Outside the cutscene the lock sounds at the edge point nearest the camera, not at
            // the distant centre.
            cue(ModSounds.STAR_LOCK, film ? target : edge, film);
            for (int i = 0; i < 40; i++) {
                particle(world, dust(i % 3 == 0 ? 0xFFD0D6 : RED, 1f), target.method_1031(0, 0.2, 0),
                        gauss(0.25), 0.10 + random.method_43058() * 0.4, gauss(0.25));
            }
        }
        if (t == COUNTDOWN && !film) {
            sound(ModSounds.STAR_COUNTDOWN, edge, 1f, false);
        }

        // ---- the cutscene's scripted cues ----
        if (film) {
            // These fire only when the cutscene owns the effect on that exact tick. A cutscene
            // that takes over later skips the earlier cues.
            if (t == 44) cue(ModSounds.STAR_ASCENT, target, true);
            if (t == 238) cue(ModSounds.STAR_GUN, target, true);
            if (t == FIRE) cue(ModSounds.STAR_FIRE, target, true);
        }

        // ---- embers rise from the marked point until impact, the zone glows as it nears ----
        if (t >= MARK && t < IMPACT) {
            for (int i = 0; i < 3; i++) {
                particle(world, dust(i == 0 ? 0xFFE0E4 : RED, 0.6f + random.method_43057() * 0.5f),
                        target.method_1031(gauss(0.2), 0.1, gauss(0.2)), gauss(0.08),
                        0.05 + random.method_43058() * 0.2, gauss(0.08));
            }
            if (t > IMPACT - 40) {
                // k runs from 0 at tick 312 to 39/40 at tick 351. At tick 332, k = 0.5, giving
                // (int) 7.5 = 7 particles.
                float k = (t - (IMPACT - 40)) / 40f;
                for (int i = 0; i < (int) (30 * k * k); i++) {
                    double a = random.method_43058() * Math.PI * 2;
                    // The square root spreads points evenly over the disc's area instead of
                    // bunching them at the centre.
                    double r = Math.sqrt(random.method_43058()) * R;
                    var p = ground(world, target.field_1352 + Math.cos(a) * r, target.field_1350 + Math.sin(a) * r);
                    particle(world, dust(RED, 1.2f), p.method_1031(0, 0.5, 0),
                            0, 0.3 + random.method_43058() * 0.6, 0);
                }
                if (t % 4 == 0) FxManager.shake(edge, 0.05f + 0.15f * k * k, 400);
            }
        }

        // ---- impact: stop the film sounds and start the beam cue ----
        if (t == IMPACT) {
            // Stopping first clears the cue field when the current cue was recorded. The beam cue
            // then neither fades from nor fades out a sound that is already stopped.
            stopFilmSounds();
            sound(ModSounds.STAR_IMPACT, edge, 1f, film);
            cue(ModSounds.STAR_BEAM, edge, film);
            FxManager.shake(edge, 1f, 700);
        }

        // ---- THE BEAM: a burning ring at the beam's radius ----
        if (t >= IMPACT && t < GONE) {
            double rB = ShootingStar.beamRadius(t, R);
            // A dense burst on the impact tick, then 50 per tick.
            int count = t == IMPACT ? 500 : 50;
            for (int i = 0; i < count; i++) {
                double a = random.method_43058() * Math.PI * 2;
                // Jitter of ±3% around the beam radius.
                double r = rB * (0.97 + random.method_43058() * 0.06);
                var p = ground(world, target.field_1352 + Math.cos(a) * r, target.field_1350 + Math.sin(a) * r);
                // the terrain under the ring breaks into block particles
                class_2680 burned = world.method_8320(class_2338.method_49637(p.field_1352, p.field_1351 - 0.5, p.field_1350));
                // Only even i may add block particles, so at most half of them.
                if (!burned.method_26215() && i % 2 == 0) {
                    particle(world, new class_2388(class_2398.field_11217, burned), p.method_1031(0, 0.3, 0),
                            -Math.cos(a) * 0.3, 0.6 + random.method_43058() * 1.4, -Math.sin(a) * 0.3);
                }
                particle(world, dust(random.method_43057() < 0.3f ? 0xFFD6DC : RED, 1.4f + random.method_43057()),
                        p.method_1031(0, random.method_43058() * 12, 0),
                        Math.cos(a) * 0.2, 0.4 + random.method_43058() * 0.8, Math.sin(a) * 0.2);
            }
            // a shockwave ring at the zone's edge on the first beam tick
            if (t == IMPACT) {
                for (int i = 0; i < 400; i++) {
                    double a = random.method_43058() * Math.PI * 2;
                    double r = R + random.method_43058() * 12;
                    var p = ground(world, target.field_1352 + Math.cos(a) * r, target.field_1350 + Math.sin(a) * r);
                    particle(world, dust(0xB8A8A4, 2.4f), p.method_1031(0, 1, 0),
                            Math.cos(a) * 1.6, 0.2 + random.method_43058() * 0.3, Math.sin(a) * 1.6);
                }
            }
            if (t % 5 == 0) FxManager.shake(edge, 0.18f, 500);
        }

        // ---- the collapse, then the aftermath ----
        if (t == COLLAPSE) cue(ModSounds.STAR_RG_COLLAPSE, edge, film, false);
        // 490, the aftermath cue on the timeline.
        if (t == COLLAPSE + 28) cue(ModSounds.STAR_RG_AFTER, edge, film, false);

        // ---- ASH: rising around the zone's edge, thinning out over 800 ticks ----
        if (t >= GONE && t < GONE + 800) {
            float fade = 1f - (t - GONE) / 800f;
            // The + 1 keeps at least one particle on the last ticks. At GONE + 400, fade is 0.5,
            // giving 13.
            for (int i = 0; i < (int) (24 * fade) + 1; i++) {
                double a = random.method_43058() * Math.PI * 2;
                var p = ground(world, target.field_1352 + Math.cos(a) * (R + 1.5), target.field_1350 + Math.sin(a) * (R + 1.5));
                boolean ember = random.method_43057() < 0.4f;
                particle(world, dust(ember ? (random.method_43056() ? 0xFF8A2A : 0xFFB04A) : 0x9A9294, ember ? 0.7f : 1.6f),
                        p.method_1031(-Math.cos(a) * 2, -random.method_43058() * 20, -Math.sin(a) * 2),
                        gauss(0.03), ember ? 0.08 + random.method_43058() * 0.2 : 0.15 + random.method_43058() * 0.15,
                        gauss(0.03));
            }
        }
    }

    @Override
    public void passes(Frame frame, List<PostPass> out) {
        float t = ticks(frame);
        float ct = filmTime(frame.partial());
        float k = CutsceneDirector.weight(subject);
        // A NaN film time means no cutscene, whatever the weight.
        boolean film = !Float.isNaN(ct) && k > 0.001f;
        float cover = film ? StarPath.cover(ct) * k : 0;
        boolean gun = film && StarPath.gun(ct);

        // the world pass is skipped while the gun shot or space fully covers the screen
        if (!gun && cover < 0.999f) worldPass(frame, out, t);

        if (gun) {
            // Copied to a local so the pass lambda keeps the value taken when the passes were
            // built.
            float seed = seedF;
            out.add(new PostPass("star_gun", u -> {
                // The gun pass binds only GUN_TEXTURES; the space pass binds every sampler.
                for (String name : GUN_TEXTURES) u.texture(name, StarPath.SAMPLERS.get(name));
                StarPath.gunUniforms(ct, seed, sink(u));
            }));
            out.add(new PostPass("star_rays", u -> StarPath.rayUniforms(ct, sink(u))));
        } else if (cover > 0.001f) {
            float seed = seedF;
            out.add(new PostPass("star_space", u -> {
                for (var e : StarPath.SAMPLERS.entrySet()) u.texture(e.getKey(), e.getValue());
                StarPath.spaceUniforms(ct, cover, seed, sink(u));
            }));
        }
    }

    /** Routes a uniform to the setter matching its length; longer arrays go as vec4 lists. */
    private static java.util.function.BiConsumer<String, float[]> sink(Uniforms u) {
        return (name, v) -> {
            // Lengths 0 and above 4 both go to vec4s.
            switch (v.length) {
                case 1 -> u.f1(name, v[0]);
                case 2 -> u.f2(name, v[0], v[1]);
                case 3 -> u.f3(name, v[0], v[1], v[2]);
                case 4 -> u.f4(name, v[0], v[1], v[2], v[3]);
                default -> u.vec4s(name, v);
            }
        };
    }

    private void worldPass(Frame frame, List<PostPass> out, float t) {
        if (t < 8 || t > 1386) return;
        var world = frame.minecraft().field_1687;
        float rayA = window(t, MARK, MARK + 1.5f, IMPACT, IMPACT + 1);
        // 0 before tick 308, eases up to 1 at impact, then drops to 0.
        float recede = t < IMPACT ? smooth((t - (IMPACT - 44f)) / 44f) : 0;
        float perimeter = window(t, MARK + 6, MARK + 30, IMPACT - 1, IMPACT + 1);
        float beam = window(t, IMPACT, IMPACT + 0.5f, GONE - 1, GONE + 1);
        float since = t >= IMPACT ? (t - IMPACT) / 20f : -1f; // seconds since impact, -1 before
        // 0 until COLLAPSE, reaching 1 at COLLAPSE + 24 = GONE.
        float bleach = class_3532.method_15363((t - COLLAPSE) / 24f, 0, 1);
        // heat rises over the 12 ticks before GONE, then decays
        float commit = t < GONE - 12 ? 0 : smooth((t - (GONE - 12)) / 12) * (float) Math.exp(-Math.max(0, t - GONE) / 420f);
        float reticle = window(t, MARK, MARK + 12, IMPACT - 20, IMPACT);
        float pulse = (float) pulsePhase(t);
        float after = window(t, 470, GONE, 1346, 1386);

        float maxR = (float) ShootingStar.beamRadius(t, R);
        class_243 targetRel = frame.rel(target);
        // Without a world the floor defaults to -64.
        float floorRel = (float) ((world == null ? -64 : world.method_31607()) - frame.camera().field_1351);
        // Seconds at 20 ticks per second.
        float now = t / 20f;
        float seed = seedF;

        out.add(new PostPass("star_beam", u -> {
            u.v3("Target", targetRel);
            u.f4("P0", maxR, now, seed, rayA);
            u.f4("P1", rayA, perimeter, recede, beam);
            u.f4("P2", since, bleach, commit, R);
            u.f4("P3", reticle, pulse, floorRel, (float) targetRel.field_1351);
            u.f4("P4", after, 0, 0, 0);
        }));
    }

    /**
     * The countdown's beat count: it accelerates from the countdown until impact. Its fractional
     * part drives the HUD blink.
     */
    static double pulsePhase(double t) {
        if (t < COUNTDOWN) return 0;
        double span = 16.15;
        double e = Math.min(t - COUNTDOWN, IMPACT - COUNTDOWN) / 20.0;
        double k = e / span;
        // span equals (IMPACT - COUNTDOWN) / 20 = 16.15 seconds, so k reaches 1 exactly at impact.
        // The beat rate 0.6 + 3.4k² climbs from 0.6 to 4.0 beats per second, about 28 beats in
        // all. If either constant changes, update span too.
        return 0.6 * e + 3.4 * span * k * k * k / 3.0;
    }

    static float smooth(float x) {
        x = class_3532.method_15363(x, 0, 1);
        return x * x * (3 - 2 * x);
    }

    @Override
    public void screen(Frame frame, ScreenFx fx) {
        float t = ticks(frame);
        float ct = filmTime(frame.partial());
        float k = CutsceneDirector.weight(subject);
        boolean film = !Float.isNaN(ct) && k > 0.001f;
        if (film) filmScreen(fx, ct, k);
        // a synthetic frame shows no world, so the world effects below stay off
        boolean synthetic = film && (StarPath.cover(ct) > 0.5f || StarPath.gun(ct));
        if (synthetic) return;
        double d = frame.camera().method_1022(edgeToward(frame.camera()));
        // 1 at the edge, falling linearly to the 0.15 floor at 765 blocks and beyond.
        float near = (float) class_3532.method_15350(1 - d / 900.0, 0.15, 1);

        // the run-up to impact: darkening edges, building shake and aberration
        if (t > IMPACT - 44f && t < IMPACT) {
            float p = smooth((t - (IMPACT - 44f)) / 44f);
            fx.addVignette(0x3A0006, p * 0.4f * near);
            fx.shake = Math.max(fx.shake, p * p * 0.35f * near);
            fx.aberration = Math.max(fx.aberration, p * p * 0.3f * near);
        }
        // the impact, the held beam glow, then the snap at the collapse
        float since = (t - IMPACT) / 20f; // seconds since impact
        if (since >= 0 && t < GONE + 20) {
            impactSequence(fx, since, target.method_1031(0, 40, 0), near, 0.05f,
                    7, 7, 8, 7, 8, 8);
            fx.shake = Math.max(fx.shake, window(since, 0, 0.05f, 3.5f, 6) * 0.9f * near);
            fx.aberration = Math.max(fx.aberration, window(since, 0, 0.05f, 0.6f, 3) * near);
            fx.zoomBlur = Math.max(fx.zoomBlur, window(since, 0, 0.03f, 0.35f, 1.4f) * 0.55f * near);
            float white = window(t, IMPACT, IMPACT + 6, GONE - 4, GONE + 4);
            fx.bloom = Math.max(fx.bloom, 1.4f * white);
            fx.bloomRadius = Math.max(fx.bloomRadius, 1.0f + 1.2f * white);
            fx.addVignette(0x4A0008, white * 0.35f * near);
            fx.shake = Math.max(fx.shake, white * 0.22f * near);
            fx.aberration = Math.max(fx.aberration, white * 0.12f * near);
            float snap = window(t, GONE - 3, GONE, GONE + 2, GONE + 16);
            fx.addFlash(0xFF6070, snap * 1.2f * near);
            fx.shake = Math.max(fx.shake, snap * 0.5f * near);
        }
    }

    private void filmScreen(ScreenFx fx, float ct, float k) {
        float cover = StarPath.cover(ct) * k;
        boolean gun = StarPath.gun(ct);
        // During the gun shot the full cutscene weight counts, even where cover is low.
        fx.synthetic = Math.max(fx.synthetic, gun ? k : cover);
        float flat = StarPath.flat(ct);
        if (cover > 0.001f || gun) {
            // flat 0 gives bloom 0.5; flat 1 gives 0.075.
            fx.bloom = Math.max(fx.bloom, 0.5f * (1 - flat * 0.85f));
        }
        // a flash and aberration kick on each jump cut
        for (float jump : new float[]{126f, 170f, 204f, 214f}) {
            float kj = window(ct, jump - 1, jump, jump + 1, jump + 5);
            fx.aberration = Math.max(fx.aberration, kj * 0.9f);
            fx.addFlash(0x9FE8FF, kj * 0.18f);
        }

        // the gun charges, then implodes into black before firing
        if (gun && ct < FIRE) {
            float charge = StarPath.charge(ct), out = StarPath.implode(ct);
            fx.aberration = Math.max(fx.aberration, charge * charge * 0.35f + out * 0.5f);
            fx.shake = Math.max(fx.shake, charge * charge * 0.12f * (1 - out));
            fx.addVignette(0, out * 0.6f);
        }
        // the shot: a white flash that holds for a tick, then decays
        if (ct >= FIRE && ct < FIRE + 6) {
            float since = ct - FIRE;
            // Held at 1 for the first tick; at since = 2 it is e^-1.6, about 0.2.
            float decay = since < 1 ? 1 : (float) Math.exp(-(since - 1) * 1.6f);
            fx.addFlash(0xFFFFFF, 3.2f * decay);
            fx.shake = Math.max(fx.shake, (float) Math.exp(-since * 0.5f) * 1.0f);
            fx.aberration = Math.max(fx.aberration, (float) Math.exp(-since * 0.4f) * 1.2f);
            fx.zoomBlur = Math.max(fx.zoomBlur, (float) Math.exp(-since * 0.6f) * 0.7f);
        }
        if (ct >= FIRE + 4 && ct < FIRE + 28) {
            fx.zoomBlur = Math.max(fx.zoomBlur, 0.5f * (1 - flat));
            fx.shake = Math.max(fx.shake, 0.06f);
            fx.aberration = Math.max(fx.aberration, 0.3f * (1 - flat));
        }
        // a hit on each of the two cuts
        for (float cut : new float[]{331f, 342f}) {
            float k2 = window(ct, cut - 0.5f, cut, cut + 1, cut + 3);
            fx.shake = Math.max(fx.shake, k2 * 0.7f);
            fx.aberration = Math.max(fx.aberration, k2 * 1.1f);
        }
        // Runs until FIRE + 38 = IMPACT. The vignette grows from 0.2 to 0.55 between FIRE + 28 and
        // IMPACT.
        if (ct >= 341.5f && ct < FIRE + 38) {
            float receding = smooth((ct - (FIRE + 28)) / 10f);
            fx.addVignette(0x2A0004, 0.2f + 0.35f * receding);
        }
    }

    @Override
    CasterPose casterPose(float partial) {
        float t = time(partial);
        // {tick, value} keyframes, eased between neighbours
        float[][] keys = {{0f, -0.35f}, {4f, -1.4f}, {9f, -1.4f}, {16f, -2.55f}, {60f, -2.55f},
                {80f, -1.25f}, {496f, -1.25f}, {516f, -0.35f}};
        // Used when no segment matches: before tick 0 and from tick 516 on.
        float x = keys[keys.length - 1][1];
        for (int i = 0; i < keys.length - 1; i++) {
            if (t >= keys[i][0] && t < keys[i + 1][0]) {
                x = class_3532.method_16439(smooth((t - keys[i][0]) / (keys[i + 1][0] - keys[i][0])), keys[i][1],
                        keys[i + 1][1]);
                break;
            }
        }
        return CasterPose.right(x, -0.12f, 0f).withWeight(window(t, 0f, 3f, 512f, 520f));
    }

    /** Silences other sounds near the zone while the beam burns. */
    @Override
    boolean silencing(class_243 camera) {
        // Strict bounds: the impact tick itself and COLLAPSE (HUSH_END) are not silenced. Distance
        // is measured to the same edge point the screen effects use.
        return age > IMPACT && age < HUSH_END
                && camera.method_1022(edgeToward(camera)) < 1600.0;
    }

    @Override
    public void hud(class_332 graphics, Frame frame) {
        float t = ticks(frame);
        var mc = frame.minecraft();
        if (mc.field_1724 == null || t < MARK || t >= IMPACT) return;
        var me = mc.field_1724.method_19538();
        double d = Math.hypot(me.field_1352 - target.field_1352, me.field_1350 - target.field_1350);
        // Shown only within R + 120 horizontally. The title switches once inside R.
        if (d > R + 120) return;
        class_327 font = mc.field_1772;
        int w = Overlay.width(graphics);
        // the title blinks with the countdown's beats
        float phase = (float) pulsePhase(t) % 1f;
        // Alpha falls from 255 at each beat to 140 just before the next.
        int a = (int) (255 * (0.55f + 0.45f * (1 - phase)));
        String title = d < R ? "INSIDE THE STRIKE ZONE" : "ORBITAL STRIKE INBOUND";
        // Divided by speed so it counts real seconds. For 5.5 seconds left it shows "T-05.50", and
        // it never goes below zero.
        String text = String.format(java.util.Locale.ROOT, "T-%05.2f", Math.max(0, (IMPACT - t) / 20f / speed));

        // The blink alpha goes in the top byte over RED.
        StarHud.bracketed(graphics, font, title, w / 2, 26, (a << 24) | RED, 1.5f);
        StarHud.centered(graphics, font, text, w / 2, 44, -1, 1.25f);
    }

    public void filmHud(class_332 graphics, Frame frame) {
        float ct = filmTime(frame.partial());
        if (Float.isNaN(ct)) return;
        StarHud.render(graphics, frame, this, ct, CutsceneDirector.weight(subject));
    }

    class_243 target() {
        return target;
    }
}
