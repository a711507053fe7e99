package cyou.rimuru.shootingstardemo.client.fx;

import cyou.rimuru.shootingstardemo.client.cinematic.CutsceneDirector;
import cyou.rimuru.shootingstardemo.client.render.PostFxRenderer;
import cyou.rimuru.shootingstardemo.client.render.PostPass;
import cyou.rimuru.shootingstardemo.client.render.ScreenFx;
import cyou.rimuru.shootingstardemo.magic.Skill;
import cyou.rimuru.shootingstardemo.magic.SkillSet;
import cyou.rimuru.shootingstardemo.net.SpellFxPayload;
import cyou.rimuru.shootingstardemo.star.StarSkill;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_638;
import net.minecraft.class_7833;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Client-side spell-effect orchestrator.
 * <p>
 * Collects, ticks and renders all active {@link SpellFx}: post passes and screen effects
 * through the {@link PostFxRenderer}, HUD overlays, floating world labels and camera shake.
 */
@Environment(EnvType.CLIENT)
public final class FxManager {
    /// Bound on active effects; beyond it the oldest active effect is retired.
    private static final int MAX_ACTIVE = 24;
    private static final List<SpellFx> ACTIVE = new ArrayList<>();
    private static final List<Label> LABELS = new ArrayList<>();

    private static final PostFxRenderer RENDERER = new PostFxRenderer();
    private static final ScreenFx SCREEN = new ScreenFx();
    private static final Matrix4f CAPTURED_VIEW = new Matrix4f();
    private static final Matrix4f CAPTURED_PROJECTION = new Matrix4f();
    /// Last frame's combined projection*view, kept for HUD world projection between frames.
    private static final Matrix4f LAST_VIEW_PROJECTION = new Matrix4f();

    private FxManager() {}

    public static void start(SpellFxPayload payload) {
        // Only StarSkill indexes start an effect; any other skill index is ignored.
        if (SkillSet.byIndex(payload.spell()) instanceof StarSkill star) {
            if (star == StarSkill.GUNGNIR) GungnirFx.start(star, payload);
            else if (star == StarSkill.SEVEN_STARS) SevenStarsFx.start(star, payload);
            else StarFx.start(star, payload);
        }

    }

    public static void add(SpellFx f) {
        // On overflow, retire the oldest effects through onRemoved.
        while (ACTIVE.size() >= MAX_ACTIVE) {
            SpellFx old = ACTIVE.remove(0);
            old.onRemoved();
        }
        ACTIVE.add(f);
    }

    // ----------------------------------------------------------------- tick / lifecycle

    public static void tick(class_310 client) {
        class_638 level = client.field_1687;
        // With no level loaded, every effect, label, hole and shake is torn down.
        if (level == null) {
            clear();
            return;
        }
        Iterator<SpellFx> it = ACTIVE.iterator();
        while (it.hasNext()) {
            SpellFx f = it.next();
            f.tick(client, level);
            if (f.finished()) {
                // Removing through the iterator avoids ConcurrentModificationException; onRemoved
                // runs after removal.
                it.remove();
                f.onRemoved();
            }
        }
        // Labels live 45 ticks; renderHud fades them out from age 25 to 45.
        LABELS.removeIf(l -> ++l.age[0] > 45);
        boolean hush = false;
        // lastCamera comes from the last rendered frame, not this tick.
        for (SpellFx f : ACTIVE) hush |= f.silencing(lastCamera);
        silence(hush);
        // Trauma decays 0.035 per tick, so a full shake dies out in about 29 ticks.
        trauma = Math.max(0, trauma - 0.035f);
        CastTitles.tick();
    }

    /// Set while an active effect asks for silence at the camera; toggling it refreshes the
    /// master volume.
    private static boolean silenced;

    public static void clear() {
        cyou.rimuru.shootingstardemo.client.cinematic.CutsceneDirector.clear();
        // A copy is iterated so the loop survives ACTIVE changing during onRemoved.
        for (SpellFx f : List.copyOf(ACTIVE)) f.onRemoved();
        ACTIVE.clear();
        LABELS.clear();
        CloudHoles.clear();
        silence(false);
        trauma = 0;
        rumble = 0;
    }

    private static void silence(boolean on) {
        // The sound manager is only touched when the state flips.
        if (on == silenced) return;
        silenced = on;
        class_310 mc = class_310.method_1551();
        mc.method_1483().method_4865(class_3419.field_15256,
                mc.field_1690.method_1630(class_3419.field_15256));
    }

    public static boolean silenced() {
        return silenced;
    }

    // ----------------------------------------------------------------- body actions

    /**
     * The cast pose the caster's active FX are performing, newest wins — null when no
     * active effect poses this entity.
     */
    public static CasterPose casterPose(int entityId, float tickDelta) {
        // The search runs newest first; an effect that returns a null pose falls through to older
        // ones.
        for (int i = ACTIVE.size() - 1; i >= 0; i--) {
            SpellFx fx = ACTIVE.get(i);
            if (fx.casterId() == entityId) {
                CasterPose pose = fx.casterPose(tickDelta);
                if (pose != null) return pose;
            }
        }
        return null;
    }

    // ----------------------------------------------------------------- query

    public static boolean active() {
        return !ACTIVE.isEmpty();
    }

    // The newest active effect of a skill, or null.
    public static SpellFx latest(Skill skill) {
        for (int i = ACTIVE.size() - 1; i >= 0; i--) {
            if (ACTIVE.get(i).skill == skill) return ACTIVE.get(i);
        }
        return null;
    }

    // ----------------------------------------------------------------- screen shake (camera)

    private static float trauma;
    /// Shake reported by the effects' screen pass in the last rendered frame.
    private static float rumble;
    /// Camera position each frame, for distance-attenuating a shake's trauma.
    private static class_243 lastCamera = class_243.field_1353;

    /// Add camera shake from an attack at {@code source}, strongest at the camera and
    /// fading linearly to nothing at {@code range}.
    public static void shake(class_243 source, float amount, double range) {
        double d = lastCamera.method_1022(source);
        // For example, range 40 at distance 10 gives falloff 0.75. Anything beyond range adds
        // nothing.
        float falloff = (float) class_3532.method_15350(1.0 - d / range, 0, 1);
        trauma = Math.min(1f, trauma + amount * falloff);
    }

    // ----------------------------------------------------------------- world labels

    /// Text rising from a world position.
    @Environment(EnvType.CLIENT)
    private record Label(String text, class_243 at, int color, int[] age) {}

    public static void label(String text, class_243 at, int color) {
        LABELS.add(new Label(text, at, color, new int[1]));
    }

    // ----------------------------------------------------------------- render capture

    /**
     * Stash this frame's view and projection matrices, used by the post passes and by
     * {@link #project(class_243, class_332)}.
     */
    public static void capture(Matrix4f view, Matrix4f projection) {
        CAPTURED_VIEW.set(view);
        CAPTURED_PROJECTION.set(projection);
        // Discard any depth copy carried over from a previous frame.
        RENDERER.forgetKeptDepth();
    }

    /// Called right before the post-effect chain runs. Keeps the scene depth when the
    /// fabulous-graphics check passes and any effect, shake or cutscene is active.
    public static void beforePostChain() {
        if ((ACTIVE.isEmpty() && trauma <= 0
                && !cyou.rimuru.shootingstardemo.client.cinematic.CutsceneDirector.active())
                || !class_310.method_29611()) {
            return;
        }
        RENDERER.keepSceneDepth();
    }

    public static void render(class_4184 camera, float partial) {
        class_310 client = class_310.method_1551();
        lastCamera = camera.method_19326();
        // JOML mul right-multiplies, so view is applied before projection.
        LAST_VIEW_PROJECTION.set(CAPTURED_PROJECTION).mul(CAPTURED_VIEW);
        // Zeroing rumble stops applyShake from shaking on a stale value once nothing is active.
        if (ACTIVE.isEmpty() && trauma <= 0 && !cyou.rimuru.shootingstardemo.client.cinematic.CutsceneDirector.active()) {
            rumble = 0;
            return;
        }
        Frame ctx = new Frame(client, partial, lastCamera);
        java.util.List<PostPass> passes = new java.util.ArrayList<>();
        SCREEN.reset();
        for (SpellFx f : ACTIVE) {
            // Effects whose focus lies beyond their range from the camera add no passes and no
            // screen effects.
            if (f.focus().method_1022(lastCamera) > f.range()) continue;
            f.passes(ctx, passes);
            f.screen(ctx, SCREEN);
        }
        // The effects' own shake feeds the camera shake in applyShake.
        rumble = SCREEN.shake;
        // The screen shake mixes the effects' shake with the camera trauma.
        SCREEN.shake = Math.min(1f, SCREEN.shake * 0.4f + trauma * trauma * 0.35f);
        if (passes.isEmpty() && SCREEN.idle()) return;
        // Shader time in seconds from the level's game time (wrapped at a day) plus partial tick.
        float time = ((client.field_1687 == null
                ? 0L : client.field_1687.method_8510() % 24000L) + partial) / 20f;
        RENDERER.render(passes, SCREEN, CAPTURED_PROJECTION, CAPTURED_VIEW, time);
    }

    /// Applies the cutscene roll and the camera tremor to {@code pose}. Incommensurate
    /// sines per axis keep the tremor from reading as a regular wobble.
    public static void applyShake(class_4587 pose, float partial) {
        // The cutscene's camera roll: a steady tilt, not a shake.
        float dutch = cyou.rimuru.shootingstardemo.client.cinematic.CutsceneDirector.roll();
        if (Math.abs(dutch) > 1e-3f) pose.method_22907(class_7833.field_40718.rotationDegrees(dutch));

        // Squaring trauma makes small amounts barely visible while large amounts dominate.
        float k = trauma * trauma + rumble * 0.25f;
        if (k <= 0.0001f) return;
        // Wall-clock time wrapped every 100 seconds, so the float seconds keep enough precision
        // for the fast sines.
        float t = (System.nanoTime() % 100_000_000_000L) / 1e9f;
        float yaw = (float) (Math.sin(t * 37.0) * 0.6 + Math.sin(t * 61.0) * 0.4) * 2.6f * k;
        float pitch = (float) (Math.sin(t * 43.0 + 1.3) * 0.6 + Math.sin(t * 71.0) * 0.4) * 2.2f * k;
        float roll = (float) Math.sin(t * 29.0 + 0.7) * 3.0f * k;
        // The rotations are applied in the order roll, then pitch, then yaw.
        pose.method_22907(class_7833.field_40718.rotationDegrees(roll));
        pose.method_22907(class_7833.field_40714.rotationDegrees(pitch));
        pose.method_22907(class_7833.field_40716.rotationDegrees(yaw));
    }

    /// Draws the film HUD of the star, Gungnir and seven-stars effects.
    public static void renderFilmHud(class_332 g, float partial) {
        class_310 client = class_310.method_1551();
        Frame ctx = new Frame(client, partial, lastCamera);
        Overlay.begin(g);
        for (SpellFx f : ACTIVE) {
            if (f instanceof StarFx s) s.filmHud(g, ctx);
            else if (f instanceof GungnirFx gu) gu.filmHud(g, ctx);
            else if (f instanceof SevenStarsFx ss) ss.filmHud(g, ctx);
        }
        Overlay.end(g);
    }

    /// Draws every effect's HUD plus the pending world labels. Labels rise slowly and
    /// fade out; they are never occluded by the world.
    public static void renderHud(class_332 g, float partial) {
        class_310 client = class_310.method_1551();
        Frame ctx = new Frame(client, partial, lastCamera);
        Overlay.begin(g);
        for (SpellFx f : ACTIVE) f.hud(g, ctx);
        Overlay.end(g);
        for (Label l : LABELS) {
            float[] p = project(l.at.method_1031(0, l.age[0] * 0.03, 0), g);
            if (p == null) continue;
            // Full alpha until age 25, gone by age 45. Labels under alpha 8 are skipped.
            int a = (int) (255 * class_3532.method_15350(1 - (l.age[0] - 25) / 20.0, 0, 1));
            if (a < 8) continue;
            int w = client.field_1772.method_1727(l.text);
            g.method_51433(client.field_1772, l.text, (int) p[0] - w / 2, (int) p[1],
                    (a << 24) | (l.color & 0xFFFFFF), true);
        }
    }

    /** Project a world position to GUI pixels via last captured matrices. {@code null} if behind camera. */
    public static float[] project(class_243 worldPos, class_332 g) {
        class_243 rel = worldPos.method_1020(lastCamera);
        Vector4f clip = LAST_VIEW_PROJECTION.transform(new Vector4f(
                (float) rel.field_1352, (float) rel.field_1351, (float) rel.field_1350, 1f));
        // Points behind or almost on the camera plane cannot be projected.
        if (clip.w <= 0.05f) return null;
        float ndcX = clip.x / clip.w;
        float ndcY = clip.y / clip.w;
        float sx = (ndcX * 0.5f + 0.5f) * Overlay.width(g);
        // NDC y points up and GUI y points down, hence the flip.
        float sy = (1f - (ndcY * 0.5f + 0.5f)) * Overlay.height(g);
        return new float[]{sx, sy};
    }

    /// World position → clamped screen UV. Behind the camera returns the centre rather
    /// than a mirrored position.
    public static float[] uv(class_243 worldPos) {
        class_243 rel = worldPos.method_1020(lastCamera);
        Vector4f clip = LAST_VIEW_PROJECTION.transform(new Vector4f(
                (float) rel.field_1352, (float) rel.field_1351, (float) rel.field_1350, 1f));
        // Unlike project, y is not flipped here; it stays in NDC orientation.
        if (clip.w <= 0.05f) return new float[]{0.5f, 0.5f};
        return new float[]{
                class_3532.method_15363(clip.x / clip.w * 0.5f + 0.5f, 0f, 1f),
                class_3532.method_15363(clip.y / clip.w * 0.5f + 0.5f, 0f, 1f)};
    }

    public static class_243 camera() {
        return lastCamera;
    }

    /** Warms a post-shader program by name. */
    public static boolean warmShader(String name) {
        return RENDERER.warm(name);
    }

    /** Drops every compiled post-shader program so they are built again on next use. */
    public static void reloadShaders() {
        RENDERER.clearPrograms();
    }
}
