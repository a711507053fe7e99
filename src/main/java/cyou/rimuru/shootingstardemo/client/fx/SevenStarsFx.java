/*
 * Drives the client-side Seven Stars spell effect from a network payload. The constructor places
 * one node per star in a dipper shape around the target, and `start` registers the effect and
 * either plays the caster's cutscene or shows observers a cast title. Each tick, `onTick` keeps
 * unlanded nodes on the heightmap, plays sounds on fixed beat ticks and spawns particles. While
 * the cutscene owns the view, sounds are played unattenuated and kept in `filmSounds` so they can
 * be cut off together. Each frame, `passes`, `screen` and `hud` read the same `nodes` array and
 * tick clock to build the post passes, the screen effects and the warning overlay.
 */
package cyou.rimuru.shootingstardemo.client.fx;

import cyou.rimuru.shootingstardemo.client.cinematic.CutsceneDirector;
import cyou.rimuru.shootingstardemo.client.cinematic.SevenStarsCutscenes;
import cyou.rimuru.shootingstardemo.client.cinematic.Subject;
import cyou.rimuru.shootingstardemo.client.render.FxTextures;
import cyou.rimuru.shootingstardemo.client.render.PostPass;
import cyou.rimuru.shootingstardemo.client.render.ScreenFx;
import cyou.rimuru.shootingstardemo.client.render.Uniforms;
import cyou.rimuru.shootingstardemo.net.SpellFxPayload;
import cyou.rimuru.shootingstardemo.registry.ModSounds;
import cyou.rimuru.shootingstardemo.star.Dipper;
import cyou.rimuru.shootingstardemo.star.SevenStars;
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
 * Client effect of the Seven Stars skill: seven stars fall onto the nodes of a
 * dipper around the target, link up and burn in a finale. The world-side geometry
 * and screen effects live here; the film-only space pass comes from
 * {@link SevenStarsPath}.
 */
@Environment(EnvType.CLIENT)
public final class SevenStarsFx extends SpellFx {
    // Beat ticks of the sequence.
    static final int PRESS = 7;
    static final int MARK = 9;
    /**
     * Tick of the landing countdown target: the HUD counts down to it and `pulsePhase` stops
     * rising here.
     */
    static final int LAND = 290;
    /**
     * Tick of the burn; `duration` keeps the effect alive 900 ticks past it, ending at tick 1340.
     */
    static final int FINALE = 440;
    /**
     * The pulse phase starts here, and the countdown sound plays at this tick only outside the
     * film.
     */
    static final int COUNTDOWN = 29;
    /**
     * 30 ticks after the burn.
     */
    static final int HUM = 470;
    /** Ticks a star takes to fall before it lands. */
    static final int FALL = 16;
    /**
     * The finale sound at tick 434 and the silence window in `silencing` share this lead.
     */
    static final int FINALE_LEAD = 6;     // the finale sound leads the burn by this many ticks

    private static final int VIOLET = 0xB8A8FF;
    private static final int VIOLET_HOT = 0xE4DCFF;
    /** Seconds one impact drawing is held (12 drawings per second). */
    private static final float DRAWING = 3 / 36f;
    /**
     * Drawing orders handed to `impactSequence`; each landing rotates `LANDING` per star.
     */
    private static final int[] LANDING = {23, 21, 26, 24, 22, 25}, FINALE_BURST = {23, 21, 26, 24, 25, 22, 23, 1, 21, 26, 24, 6, 25, 22, 21, 26};

    /**
     * Read once from the parent and returned by the `subject()` override, so the cutscene and
     * every weight lookup use the same key.
     */
    private final Subject subject = super.subject();
    /** Power scale of the cast, clamped by the skill. */
    private final double K;
    /**
     * True only when a local player exists and its entity id equals the payload's caster id.
     */
    public final boolean mine;
    /**
     * Every sound started as global is added here, so `stopFilmSounds` can stop them all at once.
     */
    private final List<class_1113> filmSounds = new ArrayList<>();

    /** Rotation of the dipper, from the caster's direction towards the target. */
    private final double turn;
    /** Star positions; snapped to the ground until each star lands. */
    private final class_243[] nodes = new class_243[Dipper.COUNT];
    /**
     * Set on each star's land tick; after that its node no longer follows the heightmap.
     */
    private final boolean[] grounded = new boolean[Dipper.COUNT];
    /**
     * Latches true on the first tick the film owns the view and never resets.
     */
    private boolean filmed;

    SevenStarsFx(SpellFxPayload payload) {
        super(payload);
        K = StarSkill.SEVEN_STARS.power().clamp(payload.power());
        class_310 mc = class_310.method_1551();
        this.mine = mc.field_1724 != null && mc.field_1724.method_5628() == payload.casterId();
        // The turn uses only the X and Z coordinates of origin and target.
        this.turn = Dipper.turn(origin.field_1352, origin.field_1350, target.field_1352, target.field_1350);
        for (int i = 0; i < Dipper.COUNT; ++i) {
            double[] n = Dipper.node(i, turn, K);
            // Nodes start at the target's height; `onTick` moves them onto the ground.
            nodes[i] = new class_243(target.field_1352 + n[0], target.field_1351, target.field_1350 + n[1]);
        }
    }

    /** The caster gets the cutscene when automatic; observers get the cast title. */
    public static void start(StarSkill skill, SpellFxPayload payload) {
        SevenStarsFx fx = new SevenStarsFx(payload);
        TimeStretch.warm("stars_", fx.speed);
        FxManager.add(fx);
        // A caster whose cutscenes are not automatic gets neither the film nor the title.
        if (fx.mine && CutsceneDirector.automatic()) {
            CutsceneDirector.play(SevenStarsCutscenes.sevenStars(fx.subject(), fx).speed(fx.speed));
        } else if (!fx.mine) {
            CastTitles.show(skill, false, fx.focus());
        }
    }

    @Override
    protected int duration() {
        return FINALE + 900;
    }

    @Override
    public Subject subject() {
        return subject;
    }

    @Override
    public double range() {
        // Scales with power but never drops below 600 for K under 1.
        return 600 * Math.max(K, 1);
    }

    public double scale() {
        return K;
    }

    /** Whether the cutscene currently owns the view. */
    boolean inFilm() {
        // Above half weight the film is treated as owning the view; `onTick` uses this to route
        // sounds as global.
        return CutsceneDirector.weight(subject) > 0.5f;
    }

    /** The cutscene clock for this effect, {@link Float#NaN} when not playing. */
    float filmTime(float partial) {
        return CutsceneDirector.time(subject, partial);
    }

    public class_243 target() {
        return target;
    }

    public double turn() {
        return turn;
    }

    public class_243 node(int i) {
        return nodes[i];
    }

    /** The star node closest to the given position. */
    class_243 nearestNode(class_243 ear) {
        class_243 best = nodes[0];
        // Linear scan on squared distance, starting from node 0; on a tie the earlier node is
        // kept.
        for (class_243 n : nodes) if (n.method_1025(ear) < best.method_1025(ear)) best = n;
        return best;
    }

    /**
     * Plays a sound and returns its instance. Global sounds clamp volume to 1 and use the
     * non-positional mode with zero coordinates. Positional ones multiply volume by 16 and sit at
     * `at`.
     */
    private class_1113 sound(class_3414 event, class_243 at, float volume, float pitch, boolean global) {
        class_1113 instance;
        if (global) {
            // Film sounds play unattenuated at the listener and are stopped with the film.
            instance = new StretchedSound(speed, event.method_14833(), class_3419.field_15248,
                    Math.min(1, volume), pitch, class_1113.method_43221(), false, 0,
                    class_1113.class_1114.field_5478, 0, 0, 0, true);
            filmSounds.add(instance);
        } else {
            instance = new StretchedSound(speed, event.method_14833(), class_3419.field_15248,
                    volume * 16, pitch, class_1113.method_43221(), false, 0,
                    class_1113.class_1114.field_5476, at.field_1352, at.field_1351, at.field_1350, false);
        }
        class_310.method_1551().method_1483().method_4873(instance);
        return instance;
    }

    private void stopFilmSounds() {
        // Stops each sound and then clears the list, so a second call does nothing.
        for (class_1113 s : filmSounds) class_310.method_1551().method_1483().method_4870(s);
        filmSounds.clear();
    }

    @Override
    protected void onRemoved() {
        // Stops any film sounds still playing when the effect is removed.
        stopFilmSounds();
    }

    /** Heightmap sample at a world XZ; falls back to the target height below the world. */
    private class_243 ground(class_638 level, double x, double z) {
        // Samples the heightmap at the floored X and Z.
        int y = level.method_8624(class_2902.class_2903.field_13203, class_3532.method_15357(x),
                class_3532.method_15357(z));
        // A sample at or below the world bottom falls back to the target's Y.
        return new class_243(x, y <= level.method_31607() ? target.field_1351 : y, z);
    }

    @Override
    protected void onTick(class_310 mc, class_638 level, int t) {
        boolean film = inFilm();
        filmed |= film;
        // Leaving the film early cuts its sounds off.
        if (filmed && !film && filmSounds.isEmpty() == false && t < 272) stopFilmSounds();
        // Until a star lands, its node follows the ground below it.
        for (int i = 0; i < Dipper.COUNT; i++) {
            if (!grounded[i] && t <= SevenStars.landTick(i)) {
                class_243 g = ground(level, nodes[i].field_1352, nodes[i].field_1350);
                // A sample within one block of the world bottom is rejected, and the node keeps
                // its previous position.
                if (g.field_1351 > level.method_31607() + 1) nodes[i] = g;
            }
            // The flag is set after that tick's final snap, so `landing` below uses the grounded
            // position.
            if (t == SevenStars.landTick(i)) grounded[i] = true;
        }
        class_243 caster = casterPos(level);
        // Outside the film, shared sounds play at the star closest to the camera.
        class_243 ear = nearestNode(FxManager.camera());
        // Uses the same 1400·K radius as `silencing`.
        boolean near = FxManager.camera().method_1022(ear) < 1400 * K;

        if (t == 0) {
            // Only the caster loads the film textures.
            if (mine) StarPath.SAMPLERS.values().forEach(FxTextures::request);
            // With `film` true, the sound plays unattenuated at the listener and joins
            // `filmSounds`.
            sound(ModSounds.STAR_ARM, caster, .8f, 1f, film);
        }
        if (t == PRESS) sound(ModSounds.STAR_PRESS, caster, .9f, 1f, film);
        if (t == MARK) {
            // For global sounds the position is ignored, so `target` matters only in the
            // positional case.
            sound(ModSounds.STARS_MARK, film ? target : ear, 1f, 1f, film);
            for (class_243 n : nodes) {
                // Twenty motes per node; every third one, seven in all (k = 0, 3, …, 18), is the
                // hot violet.
                for (int k = 0; k < 20; ++k) particle(level, dust(k % 3 == 0 ? VIOLET_HOT : VIOLET, 1),
                        n.method_1031(gauss(1), .3, gauss(1)), 0, .1 + random.method_43058() * .4, 0);
            }
        }
        if (t == SevenStars.LOCKS) sound(ModSounds.STARS_LOCK, film ? target : ear, 1f, 1f, film);
        if (t == COUNTDOWN && !film) sound(ModSounds.STARS_COUNTDOWN, ear, 1f, 1f, false);

        if (film) {
            // These four cues exist only in the film and are never heard outside it.
            if (t == 56) sound(ModSounds.STARS_ASCENT, target, 1f, 1f, true);
            if (t == 130) sound(ModSounds.STARS_ARRAY, target, 1f, 1f, true);
            if (t == 208) sound(ModSounds.STARS_FIRE, target, 1f, 1f, true);
            if (t == 236) sound(ModSounds.STARS_RETURN, target, 1f, 1f, true);
        }
        for (int i = 0; i < Dipper.COUNT; ++i) {
            int land = SevenStars.landTick(i);
            // Star 0 gets 1.15, star 2 gets 1.05, star 4 gets 0.95.
            float pitch = 1.15f - i * .05f; // each star a little lower than the last
            // The fall sound starts 18 ticks before landing, two ticks ahead of the 16-tick visual
            // fall in `fall`.
            if (t == land - 18) sound(ModSounds.STARS_FALL, film ? target : nodes[i],
                    film ? .6f : .6f * (float) Math.max(K, 1), pitch, film);
            if (t == land) {
                // Outside the film, a positional landing is louder for K above 1.
                sound(ModSounds.STARS_LAND, film ? target : nodes[i], film ? 1f : (float) Math.max(K, 1), pitch, film);
                FxManager.shake(nodes[i], 1.1f, 900 * K);
                landing(level, i);
            }
            // Embers run for ticks 1 to 39 after the land tick.
            if (t > land && t < land + 40) embers(level, i, t - land);
        }

        // At tick 398 the link sound starts, and sparks run from 398 to 439.
        if (t == FINALE - 42) sound(ModSounds.STARS_LINK, film ? target : ear, 1f, 1f, film);
        if (t >= FINALE - 42 && t < FINALE) linkSparks(level, t);

        // Viewers near a star also hear the finale unattenuated. The sound joins `filmSounds`, but
        // tick 434 is past the early-cut limit.
        if (t == FINALE - FINALE_LEAD) sound(ModSounds.STARS_FINALE, film ? target : ear, 1f, 1f, film || near);
        if (t == FINALE) {
            FxManager.shake(target, 1.8f, 1600 * K);
            for (int i = 0; i < Dipper.COUNT; ++i) {
                // 120 motes per node, launched on a random heading with upward speed 1 to 6.
                for (int k = 0; k < 120; ++k) {
                    double a = random.method_43058() * Math.PI * 2, up = 1 + random.method_43058() * 5;
                    particle(level, dust(k % 2 == 0 ? VIOLET_HOT : VIOLET, 2 + random.method_43057() * 2),
                            nodes[i].method_1031(gauss(2 * K), random.method_43058() * 10 * K, gauss(2 * K)),
                            Math.cos(a) * 1.4, up, Math.sin(a) * 1.4);
                }
            }
        }
        if (t == HUM) sound(ModSounds.STARS_HUM, film ? target : ear, .9f, 1f, film);
        // Every third tick from 441 to 1239.
        if (t > FINALE && t < FINALE + 800 && t % 3 == 0) {
            for (int i = 0; i < Dipper.COUNT; ++i) { // slow embers rising from each crater
                // Starts at the crater floor and rises 4·K above it.
                class_243 core = nodes[i].method_1031(0, -Dipper.craterDepth(i, K) + 4 * K, 0);
                particle(level, dust(random.method_43056() ? VIOLET : VIOLET_HOT, .7f),
                        core.method_1031(gauss(3 * K), random.method_43058() * 12 * K, gauss(3 * K)), gauss(.03), .06 + random.method_43058() * .1, gauss(.03));
            }
        }
    }

    /** Burst of block debris and dust as a star hits the ground. */
    private void landing(class_638 level, int i) {
        // Spawns 360 particles inside 0.4 of the crater radius. On every third one, the block one
        // below the node on the crater ring is looked up, and if it is not air its debris is used.
        // All others fall back to dust in four colours picked by k % 4.
        class_243 n = nodes[i];
        double r = Dipper.craterRadius(i, K);
        for (int k = 0; k < 360; ++k) {
            double a = random.method_43058() * Math.PI * 2;
            double up = .8 + random.method_43058() * 3.5;
            double out = .4 + random.method_43058() * 2.2;
            class_243 from = n.method_1031(Math.cos(a) * r * .4 * random.method_43058(), 1 + random.method_43058() * 4,
                    Math.sin(a) * r * .4 * random.method_43058());
            class_2680 state = level.method_8320(
                    class_2338.method_49637(from.field_1352 + Math.cos(a) * r, n.field_1351 - 1, from.field_1350 + Math.sin(a) * r));
            if (k % 3 == 0 && !state.method_26215()) {
                particle(level, new class_2388(class_2398.field_11217, state),
                        from, Math.cos(a) * out, up, Math.sin(a) * out);
            } else {
                int c = k % 4 == 0 ? 0xFFFFFF : k % 4 == 1 ? VIOLET_HOT : k % 4 == 2 ? VIOLET : 0x6A5A8A;
                particle(level, dust(c, 1.6f + random.method_43057() * 2.4f), from, Math.cos(a) * out * .7, up * .8, Math.sin(a) * out * .7);
            }
        }
    }

    private void embers(class_638 level, int i, int since) {
        // A fading ring of dust spreading outward from the crater along the ground.
        float fade = 1 - since / 40f;
        class_243 n = nodes[i];
        double r = Dipper.craterRadius(i, K);
        for (int k = 0; k < (int) (24 * fade); ++k) {
            double a = random.method_43058() * Math.PI * 2;
            // The ring grows 3·K per tick. With K = 1 and since = 10, it lies between 0.9r + 30
            // and 1.3r + 30.
            double rr = r * (.9 + random.method_43058() * .4) + since * 3 * K;
            class_243 at = ground(level, n.field_1352 + Math.cos(a) * rr, n.field_1350 + Math.sin(a) * rr);
            particle(level, dust(random.method_43056() ? 0xA898C8 : 0x5A5070, 2.4f),
                    at.method_1031(0, .5, 0), Math.cos(a) * .6, .1 + random.method_43058() * .25, Math.sin(a) * .6);
        }
    }

    /** Sparks walking along each link of the dipper, one link after another. */
    private void linkSparks(class_638 level, int t) {
        // s rises 0.05 per tick from tick 398.
        float s = (t - (FINALE - 42)) / 20f;
        for (int k = 0; k < Dipper.LINKS.length; ++k) {
            // Link k is live while s − 0.25k lies between 0 and 0.5, ten ticks starting 5k ticks
            // in. For k = 2 that is ticks 408 to 418.
            float ks = s - k * .25f;
            if (ks < 0 || ks > .5f) continue;
            class_243 a = nodes[Dipper.LINKS[k][0]];
            class_243 b = nodes[Dipper.LINKS[k][1]];
            // The head reaches the far node at ks = 0.4, then holds there for the last two ticks.
            class_243 head = a.method_35590(b, Math.min(ks / .4f, 1));
            // Sparks are placed on the heightmap below the head.
            class_243 at = ground(level, head.field_1352, head.field_1350);
            for (int j = 0; j < 24; ++j) {
                particle(level, dust(j % 2 == 0 ? 0xFFFFFF : VIOLET_HOT, 1 + random.method_43057()),
                        at.method_1031(gauss(2 * K), .5, gauss(2 * K)), gauss(.4), .3 + random.method_43058() * 1.2, gauss(.4));
            }
        }
    }

    @Override
    public void passes(Frame frame, List<PostPass> out) {
        float t = ticks(frame);
        float ct = filmTime(frame.partial());
        float a = CutsceneDirector.weight(subject);
        boolean film = !Float.isNaN(ct) && a > .001f;
        // Cover is scaled by the film's weight, so a fading cutscene blends the space pass out.
        float C = film ? SevenStarsPath.cover(ct) * a : 0f;
        // The world pass is skipped only when the space view fully covers it.
        if (C < .999f) worldPass(frame, out, t);
        if (C > .001f) {
            // The current seed and turn are copied into locals for the pass lambda to capture.
            float seed = seedF;
            double tn = turn;
            out.add(new PostPass("stars_space", u -> {
                StarPath.SAMPLERS.forEach(u::texture);
                SevenStarsPath.spaceUniforms(ct, C, seed, tn, sink(u));
            }));
        }
    }

    /** Routes a uniform to the setter matching its length. */
    private static BiConsumer<String, float[]> sink(Uniforms u) {
        // Lengths 1 to 4 go to the scalar and vector setters; any other length, zero included,
        // goes to `vec4s`.
        return (name, v) -> {
            switch (v.length) {
                case 1 -> u.f1(name, v[0]);
                case 2 -> u.f2(name, v[0], v[1]);
                case 3 -> u.f3(name, v[0], v[1], v[2]);
                case 4 -> u.f4(name, v[0], v[1], v[2], v[3]);
                default -> u.vec4s(name, v);
            }
        };
    }

    /** Fall progress of star i, 0 to 1 over the {@link #FALL} ticks before it lands. */
    static float fall(float t, int i) {
        int land = SevenStars.landTick(i);
        // Example: with land = 100 and t = 90, (90 − 84) / 16 = 0.375. Before tick 84 it clamps to
        // 0, and from the land tick on it is 0 again.
        return t >= land ? 0 : class_3532.method_15363((t - (land - FALL)) / FALL, 0, 1);
    }

    /** Lock-on of star i, one after another every 4 ticks. */
    static float lock(float t, int i) {
        // Each star's lock eases in over 4 ticks, starting at `LOCKS + i * LOCK_STEP`.
        return smooth((t - (SevenStars.LOCKS + i * SevenStars.LOCK_STEP)) / 4f);
    }

    private void worldPass(Frame frame, List<PostPass> out, float t) {
        // The pass is drawn only from tick 8 through tick 1340.
        if (t < 8 || t > FINALE + 900) return;
        // 16 vec4 slots hold two blocks of `Dipper.COUNT` entries, so COUNT must not exceed 8;
        // unused slots stay zero.
        float[] pts = new float[64]; // per star: position + landed time, then crater radius, depth, fall, lock
        for (int i = 0; i < Dipper.COUNT; ++i) {
            class_243 rel = frame.rel(nodes[i]);
            int land = SevenStars.landTick(i);
            pts[4 * i] = (float) rel.field_1352;
            pts[4 * i + 1] = (float) rel.field_1351;
            pts[4 * i + 2] = (float) rel.field_1350;
            // Seconds since landing, or −1 before the star lands.
            pts[4 * i + 3] = t >= land ? (t - land) / 20f : -1;
            pts[4 * (Dipper.COUNT + i)] = (float) Dipper.craterRadius(i, K);
            pts[4 * (Dipper.COUNT + i) + 1] = (float) Dipper.craterDepth(i, K);
            pts[4 * (Dipper.COUNT + i) + 2] = fall(t, i);
            // Locks are forced to 0 after tick 1040.
            pts[4 * (Dipper.COUNT + i) + 3] = lock(t, i) * (t > LAND + 750 ? 0 : 1);
        }
        // Window edges are at ticks 9, 10.5, 260 and 290.
        float mark = window(t, MARK, MARK + 1.5f, LAND - 30, LAND);
        // Edges are at 18, 38, 740 and 940; the vignette in `screen` uses its own, earlier night
        // window.
        float night = window(t, PRESS + 11, PRESS + 31, FINALE + 300, FINALE + 500);
        // −1 before tick 398, then seconds since the link began; `finale` works the same way from
        // tick 440.
        float link = t >= FINALE - 42 ? (t - (FINALE - 42)) / 20f : -1;
        float finale = t >= FINALE ? (t - FINALE) / 20f : -1;
        float brackets = smooth((t - MARK) / 14f);
        // Zero before the burn, so the cores cannot show early.
        float cores = t < FINALE ? 0 : window(t, FINALE + 20, FINALE + 60, FINALE + 300, FINALE + 500);
        class_243 targetRel = frame.rel(target);
        float seconds = t / 20f;
        float seed = seedF;
        out.add(new PostPass("stars_world", u -> {
            u.vec4s("Pts", pts);
            u.v3("Target", targetRel);
            u.f4("P0", seconds, seed, mark, night);
            u.f4("P1", link, finale, (float) Dipper.sky(K), 0);
            u.f4("P2", brackets, (float) pulsePhase(t), (float) targetRel.field_1351, (float) K);
            u.f4("P3", 0, 0, cores, 0);
        }));
    }

    /** Integrated pulse phase over the countdown: the rate rises from 0.6 to 4 per second. */
    static double pulsePhase(double t) {
        // The phase is the integral of a rate of 0.6 + 3.4k² per second, where k = s/span and span
        // = (290 − 29)/20 = 13.05 s. At landing it reaches 7.83 + 14.79 ≈ 22.6, and it holds that
        // value afterwards because s is clamped.
        if (t < COUNTDOWN) return 0;
        double span = (LAND - COUNTDOWN) / 20.0, s = Math.min(t - COUNTDOWN, LAND - COUNTDOWN) / 20.0;
        double k = s / span;
        return 0.6 * s + 3.4 * span * k * k * k / 3;
    }

    static float smooth(float x) {
        // Smoothstep over a clamped input; for example, x = 0.25 gives 0.15625.
        x = class_3532.method_15363(x, 0, 1);
        return x * x * (3 - 2 * x);
    }

    @Override
    public void screen(Frame frame, ScreenFx screen) {
        float t = ticks(frame);
        float ct = filmTime(frame.partial());
        float a = CutsceneDirector.weight(subject);
        boolean film = !Float.isNaN(ct) && a > .001f;
        // The film's screen effects are added before the ground effects and do not replace them.
        if (film) filmScreen(screen, ct, a);
        // While the space view mostly covers the screen, the ground effects are skipped.
        if (film && SevenStarsPath.cover(ct) > .5f) return;
        class_243 cam = frame.camera();
        float night = window(t, 24, 44, FINALE + 200, FINALE + 400);
        screen.addVignette(0x0A0620, night * .3f);
        for (int i = 0; i < Dipper.COUNT; ++i) {
            // With K = 1, a star 600 blocks away gives 0.5, and anything beyond 960 blocks is
            // floored at 0.2.
            float near = film ? 1 : (float) class_3532.method_15350(1 - cam.method_1022(nodes[i]) / (1200 * K), .2, 1);
            // Aberration and zoom blur build up while a star falls.
            float f = fall(t, i);
            if (f > 0) {
                screen.aberration = Math.max(screen.aberration, f * f * .5f * near);
                screen.zoomBlur = Math.max(screen.zoomBlur, f * f * f * .35f * near);
            }
            // The landing impact.
            float s = (t - SevenStars.landTick(i)) / 20f;
            if (s >= 0 && s < 2.5f) {
                // The first 0.05 s, one tick, is a white flash.
                if (s < .05f) screen.addFlash(0xFFFFFF, 4.5f * near);
                else if (s - .05f < LANDING.length * DRAWING) {
                    int[] order = new int[LANDING.length]; // each star starts the sequence at a different drawing
                    // Star i starts at `LANDING[i % LANDING.length]` and wraps round.
                    for (int j = 0; j < order.length; ++j) order[j] = LANDING[(j + i) % LANDING.length];
                    // The drawings are placed 8 blocks above the star's node.
                    impactSequence(screen, s - .05f, nodes[i].method_1031(0, 8, 0), near, DRAWING, order);
                    int drawing = (int) ((s - .05f) / DRAWING);
                    // Keeps the lowest positive frame rate already requested, and treats 0 as
                    // unset.
                    screen.stepFps = screen.stepFps > 0 ? Math.min(screen.stepFps, 12) : 12;
                    // Alternating drawings get strong and weak zoom blur.
                    screen.zoomBlur = Math.max(screen.zoomBlur, (drawing % 2 == 0 ? .9f : .25f) * near);
                }
                // Decays with e^(−5s); at s = 0.2 the flash is about 0.37 times near.
                screen.addFlash(0xD8C8FF, (float) Math.exp(-s * 5) * 1f * near);
                screen.shake = Math.max(screen.shake, window(s, 0, .02f, .5f, 2f) * 1.1f * near);
                screen.aberration = Math.max(screen.aberration, window(s, 0, .02f, .4f, 1.5f) * 1.1f * near);
                // Bloom is not scaled by distance.
                screen.bloom = Math.max(screen.bloom, 1.1f * window(s, 0, .1f, 1, 2.5f));
            }
        }
        // Shake and bloom while the stars link up.
        float link = window(t, FINALE - 42, FINALE - 38, FINALE - 4, FINALE);
        screen.shake = Math.max(screen.shake, link * .25f);
        screen.bloom = Math.max(screen.bloom, link * .55f);
        // A brief stop of the world just before the burn.
        float breath = window(t, FINALE - 8, FINALE - 5, FINALE - 1, FINALE);
        // The world stop peaks at 0.6 between ticks 435 and 439.
        stoppedWorld(screen, breath * .6f, 0);
        // The burn.
        float fs = (t - FINALE) / 20f;
        // The burn's screen effects last 8 s, from tick 440 to 600.
        if (fs >= 0 && fs < 8) {
            if (fs < .06f) screen.addFlash(0xFFFFFF, 6);
            else if (fs - .06f < FINALE_BURST.length * DRAWING) {
                // Drawn 20 blocks above the target at full strength whatever the distance.
                impactSequence(screen, fs - .06f, target.method_1031(0, 20, 0), 1, DRAWING, FINALE_BURST);
                int drawing = (int) ((fs - .06f) / DRAWING);
                screen.stepFps = screen.stepFps > 0 ? Math.min(screen.stepFps, 12) : 12;
                // Zoom blur and aberration alternate in opposite phase: a strong blur drawing has
                // weak aberration, and the next drawing swaps them.
                screen.zoomBlur = Math.max(screen.zoomBlur, drawing % 2 == 0 ? 1 : .3f);
                screen.aberration = Math.max(screen.aberration, drawing % 2 == 0 ? .4f : 1.6f);
            }
            screen.addFlash(0xC8B8FF, (float) Math.exp(-fs * 2.5) * 1.4f);
            screen.shake = Math.max(screen.shake, window(fs, 0, .02f, 1, 4) * 1.8f);
            screen.bloom = Math.max(screen.bloom, 1.5f * window(fs, 0, .1f, 3, 8));
            screen.bloomRadius = Math.max(screen.bloomRadius, 1 + 1.2f * window(fs, 0, .1f, 2, 6));
            screen.grain = Math.max(screen.grain, .2f * window(fs, .5f, 1, 3, 6));
        }
    }

    /** Screen effects timed on the cutscene clock. */
    private void filmScreen(ScreenFx screen, float ct, float a) {
        // Cover times weight also drives how `synthetic` the picture is.
        float C = SevenStarsPath.cover(ct) * a;
        screen.synthetic = Math.max(screen.synthetic, C);
        if (C > .001f) screen.bloom = Math.max(screen.bloom, .6f);
        // Two jolts during the ascent.
        for (float jump : new float[]{96f, 130f}) {
            // The windows are on the cutscene clock, not the effect's ticks.
            float k = window(ct, jump - 1, jump, jump + 1, jump + 5);
            screen.aberration = Math.max(screen.aberration, k * .9f);
            screen.addFlash(0xD8CCFF, k * .25f);
        }
        // One hit per star as the array forms, then one growing flash per star as it fires.
        for (int i = 0; i < Dipper.COUNT; ++i) {
            // One hit per star at 150, 156, …; firing flashes at 208, 212, … grow stronger with
            // the star index, reaching 1.8 for i = 6.
            float at = 150f + i * 6;
            float k = window(ct, at, at + .5f, at + 1, at + 4);
            screen.shake = Math.max(screen.shake, k * .35f);
            screen.aberration = Math.max(screen.aberration, k * .6f);
            float f = 208f + i * 4;
            float kf = window(ct, f, f + .3f, f + .6f, f + 3);
            screen.addFlash(0xF0EAFF, kf * (.6f + .2f * i));
            screen.shake = Math.max(screen.shake, kf * (.4f + .1f * i));
            screen.zoomBlur = Math.max(screen.zoomBlur, kf * .5f);
        }
        // The return: zoom blur on the ride back, then a white flash.
        float ride = window(ct, 236f, 238f, 270f, 272f);
        screen.zoomBlur = Math.max(screen.zoomBlur, ride * .4f);
        screen.addFlash(0xFFFFFF, window(ct, 272f, 272.2f, 272.6f, 275f) * 1.2f);
    }

    /** The caster's right arm raised through the cast, eased between keyframes. */
    @Override
    CasterPose casterPose(float partial) {
        // The angle is eased between bracketing keys. Example: t = 10 falls between 9 and 16,
        // smooth(1/7) ≈ 0.055, giving about −1.47. Times outside every key span get the last key's
        // −0.35.
        float t = time(partial);
        // {tick, arm angle}
        float[][] keys = {{0, -.35f}, {4, -1.4f}, {9, -1.4f}, {16, -2.7f}, {60, -2.7f}, {80, -1.3f},
                {500, -1.3f}, {530, -.35f}};
        float x = keys[keys.length - 1][1];
        for (int i = 0; i < keys.length - 1; ++i) {
            if (t >= keys[i][0] && t < keys[i + 1][0]) {
                x = class_3532.method_16439(smooth((t - keys[i][0]) / (keys[i + 1][0] - keys[i][0])), keys[i][1], keys[i + 1][1]);
                break;
            }
        }
        // The pose fades in over ticks 0 to 3 and out over 526 to 534.
        return CasterPose.right(x, -.12f, 0).withWeight(window(t, 0, 3, 526, 534));
    }

    @Override
    boolean silencing(class_243 camera) {
        // Silence just before the burn for anyone near a star.
        return age >= FINALE - 6 && age < FINALE
                && camera.method_1022(nearestNode(camera)) < 1400 * K;
    }

    @Override
    public void hud(class_332 graphics, Frame frame) {
        float t = ticks(frame);
        class_310 mc = frame.minecraft();
        // Shown only from tick 9 until 40 ticks after the burn.
        if (mc.field_1724 == null || t < MARK || t >= FINALE + 40) return;
        class_243 me = mc.field_1724.method_19538();
        // Only players within 300·K of some star see it.
        if (me.method_1022(nearestNode(me)) > 300 * K) return;
        class_327 font = mc.field_1772;
        int w = Overlay.width(graphics);
        if (t < LAND) {
            // Warning with a blinking header and the countdown to the first landing.
            float blink = (float) pulsePhase(t) % 1;
            // Alpha runs from 255 at blink 0 down towards about 140 as blink nears 1.
            int a = (int) (255 * (.55f + .45f * (1 - blink)));
            StarHud.bracketed(graphics, font, "STELLAR STRIKE INBOUND \u00b7 7 NODES",
                    w / 2, 26, a << 24 | VIOLET, 1.5f);
            // Example: t = 90 at speed 1 shows "T-10.00"; a higher speed shortens the displayed
            // time.
            StarHud.centered(graphics, font, String.format(Locale.ROOT, "T-%05.2f",
                    (LAND - t) / 20 / speed), w / 2, 44, -1, 1.25f);
            return;
        }
        int landed = 0;
        // Counts the stars whose land tick has passed.
        for (int i = 0; i < Dipper.COUNT; i++) landed += t >= SevenStars.landTick(i) ? 1 : 0;
        String title = landed < Dipper.COUNT
                ? String.format(Locale.ROOT, "STAR %d / 7 \u00b7 %s", landed,
                Dipper.NAMES[Math.max(landed - 1, 0)])
                : t < FINALE ? "LINKING" : "CONSTELLATION BURNED";
        StarHud.bracketed(graphics, font, title, w / 2, 26, 0xFFB8A8FF, 1.5f);
    }

    /** HUD drawn over the cutscene while it plays. */
    public void filmHud(class_332 graphics, Frame frame) {
        float ct = filmTime(frame.partial());
        // Nothing is drawn when the cutscene is not playing this subject.
        if (Float.isNaN(ct)) return;
        SevenStarsHud.render(graphics, frame, this, ct, CutsceneDirector.weight(subject));
    }
}
