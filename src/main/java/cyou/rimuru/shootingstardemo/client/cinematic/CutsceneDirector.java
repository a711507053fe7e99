package cyou.rimuru.shootingstardemo.client.cinematic;

import cyou.rimuru.shootingstardemo.ShootingStarDemo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_3726;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

/**
 * Plays spell cutscenes and blends them over the vanilla camera.
 */
@Environment(EnvType.CLIENT)
public final class CutsceneDirector {
    /**
     * Only the "cutscenes" key is read and written here.
     */
    public static final Path CONFIG = FabricLoader.getInstance().getConfigDir()
            .resolve("shooting_star_demo.properties");

    private static Cutscene current;
    private static Cutscene pending;
    private static boolean enabled = true;
    private static boolean automatic = true;
    private static boolean showcase;

    private static float lastWeight;
    private static float lastRoll;
    private static float lastFov;

    private CutsceneDirector() {
    }

    public static void load() {
        // With no file, the defaults stay in place and cutscenes remain enabled.
        if (!Files.exists(CONFIG)) {
            return;
        }
        java.util.Properties properties = new java.util.Properties();
        try (InputStream in = Files.newInputStream(CONFIG)) {
            properties.load(in);
            // Any value other than "true" in any letter case disables cutscenes.
            enabled = Boolean.parseBoolean(properties.getProperty("cutscenes", "true"));
        } catch (IOException exception) {
            ShootingStarDemo.LOGGER.warn("Could not read {}", CONFIG, exception);
        }
    }

    private static void save() {
        java.util.Properties properties = new java.util.Properties();
        properties.setProperty("cutscenes", Boolean.toString(enabled));
        // Rewrites the whole file with this one key. On failure it only logs, and the in-memory
        // setting still applies.
        try (OutputStream out = Files.newOutputStream(CONFIG)) {
            properties.store(out, "The Shooting Star (Demo)");
        } catch (IOException exception) {
            ShootingStarDemo.LOGGER.warn("Could not write {}", CONFIG, exception);
        }
    }

    public static boolean enabled() {
        return enabled;
    }

    /** Enables or disables all spell cutscenes and saves the setting. */
    public static void setEnabled(boolean value) {
        // Writes only on a real change, so repeated calls don't rewrite the file.
        if (enabled != value) {
            enabled = value;
            save();
        }
    }

    /** Whether cutscenes play automatically; always false while disabled. */
    public static boolean automatic() {
        // The automatic flag is kept while disabled, so re-enabling restores it.
        return enabled && automatic;
    }

    public static void setAutomatic(boolean value) {
        automatic = value;
    }

    /** Showcase mode keeps the HUD hidden regardless of cutscenes. */
    public static void setShowcase(boolean value) {
        showcase = value;
    }

    /**
     * Skips the running cutscene if its action has begun; otherwise toggles
     * cutscenes on or off. Returns the status text after a toggle, or
     * {@code null} after a skip.
     */
    public static String toggleOrSkip() {
        // A skip happens only once and only after the action has begun. A press during the
        // wind-up, or a second press, toggles the setting instead.
        if (current != null && current.started() && !current.skipped) {
            current.skipped = true;
            // The skip fade is timed on age, so it runs in real ticks regardless of speed.
            current.skipAge = current.age;
            return null;
        }
        enabled = !enabled;
        save();
        return enabled ? "Spell cutscenes: ON" : "Spell cutscenes: OFF";
    }

    /**
     * Starts a cutscene, or queues it behind the running one. Higher-priority
     * cutscenes preempt lower ones whose action has not begun yet.
     */
    public static void play(Cutscene cutscene) {
        if (!enabled) {
            return;
        }
        boolean busy = current != null && !current.finished();
        // On equal priority the newer cutscene replaces the pending one.
        if (busy && !cutscene.started()) {
            // Action hasn't begun: wait for the running shot to end instead.
            if (pending == null || cutscene.priority >= pending.priority) {
                pending = cutscene;
            }
            return;
        }
        // If the running cutscene outranks the new one and has started, the new one is dropped. If
        // it hasn't started, it is demoted to pending, which replaces any earlier pending
        // cutscene.
        if (busy && current.priority > cutscene.priority) {
            if (current.started()) {
                return;
            }
            // The running shot's action hasn't begun — queue it behind the new one.
            pending = current;
        }
        // Otherwise the new cutscene replaces the running one outright.
        current = cutscene;
    }

    /** Drops everything instantly; the next frame renders untouched. */
    public static void clear() {
        current = null;
        pending = null;
        lastWeight = 0;
    }

    /**
     * Advances the queued and the running cutscene and swaps the queued one
     * in when it is due.
     */
    public static void tick() {
        if (pending != null) {
            // The pending cutscene advances while it waits, so its wind-up delay runs alongside
            // the current shot.
            pending.advance();
            // Take over once the queued action begins, unless the running one outranks it.
            if (current == null
                    || (pending.started() && pending.priority >= current.priority)) {
                current = pending;
                pending = null;
                return;
            }
        }
        if (current != null) {
            current.advance();
            if (current.finished()) {
                // When the running cutscene finishes, the queued one takes over, or the slot
                // empties if none is queued.
                current = pending;
                pending = null;
            }
        }
    }

    // -- Per-frame state -----------------------------------------------------------

    public static boolean active() {
        // Uses the same 0.001 cutoff as apply and fov.
        return current != null && lastWeight > 0.001f;
    }

    private static boolean filming(Subject subject) {
        // Once skipped, the subject is told weight 0 and NaN time at once, even while the camera
        // is still fading out.
        return current != null && current.subject == subject && !current.skipped;
    }

    public static float weight(Subject subject) {
        return filming(subject) ? lastWeight : 0;
    }

    public static float time(Subject subject, float partial) {
        // NaN means "not filming". Callers must test it with isNaN, because every comparison with
        // NaN is false.
        return filming(subject) ? current.time(partial) : Float.NaN;
    }

    /** Whether the HUD should be hidden: in showcase mode or while a shot is mostly on screen. */
    public static boolean hideHud() {
        return showcase || (current != null && lastWeight > 0.35f);
    }

    public static float roll() {
        // Roll is scaled by weight, so it eases to 0 as the shot fades.
        return lastRoll * lastWeight;
    }

    public static float fov(float original) {
        // lastWeight and lastFov come from the latest apply call, so apply must run before this
        // each frame.
        return current == null || lastWeight <= 0.001f
                ? original
                : class_3532.method_16439(lastWeight, original, lastFov);
    }

    /**
     * Computes the cinematic camera and returns where the render should go, or
     * {@code null} when no cutscene is on screen.
     */
    public static CameraPose apply(class_243 vanillaPosition, float vanillaYaw,
                                   float vanillaPitch, float partial) {
        if (current == null) {
            lastWeight = 0;
            return null;
        }
        float weight = current.weight(partial);
        // Stored before the early return, so the HUD, fov and roll all see this frame's weight.
        lastWeight = weight;
        if (weight <= 0.001f) {
            return null;
        }

        CameraPose shot = current.pose(partial);
        shot = clip(shot);
        lastRoll = shot.roll();
        lastFov = shot.fov();

        // Blend from the vanilla camera toward the shot by the cutscene weight.
        double yaw = Math.toRadians(vanillaYaw);
        double pitch = Math.toRadians(vanillaPitch);
        // Builds a look point one block ahead from yaw and pitch, the inverse of CameraPose.yaw
        // and pitch. At weight 0 the blend therefore matches the vanilla view.
        class_243 vanillaLook = vanillaPosition.method_1031(
                -Math.sin(yaw) * Math.cos(pitch),
                -Math.sin(pitch),
                Math.cos(yaw) * Math.cos(pitch));
        // The vanilla pose borrows the shot's fov and zero roll. fov and roll are blended
        // separately in fov() and roll().
        CameraPose vanilla = new CameraPose(vanillaPosition, vanillaLook, shot.fov(), 0);
        return vanilla.lerp(shot, weight);
    }

    /** Keeps the lens out of terrain and pushes it off any block face. */
    private static CameraPose clip(CameraPose pose) {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1687 == null) {
            return pose;
        }
        // The ray starts 0.6 above the look point, not at the look point itself.
        class_243 from = pose.look().method_1031(0, 0.6, 0); // slightly above the look point
        class_243 toward = pose.position().method_1020(from);
        double length = toward.method_1033();
        if (length < 0.001) {
            return pose;
        }
        class_243 step = toward.method_1021(1 / length);

        // Walk out of any solid block around the look point toward the lens.
        double walked = 0;
        // Steps one block at a time toward the lens until it leaves solid terrain. If it reaches
        // the lens still inside terrain, the pose is returned unclipped.
        while (solid(minecraft.field_1687, from)) {
            if (walked >= length) {
                return pose;
            }
            from = from.method_1019(step);
            walked += 1;
        }

        // The ray needs an entity for its collision context. The camera entity is preferred, with
        // the player as a fallback.
        class_1297 entity = minecraft.method_1560() != null
                ? minecraft.method_1560() : minecraft.field_1724;
        if (entity == null) {
            return pose;
        }
        class_3965 hit = minecraft.field_1687.method_17742(new class_3959(from, pose.position(),
                class_3959.class_3960.field_23142, class_3959.class_242.field_1348, entity));
        // Only a block hit moves the lens.
        if (hit.method_17783() != class_239.class_240.field_1332) {
            return pose;
        }
        class_243 dir = pose.position().method_1020(from).method_1029();
        // Places the lens 0.45 short of the hit along the ray, so it sits in front of the block
        // face.
        return new CameraPose(hit.method_17784().method_1020(dir.method_1021(0.45)), pose.look(),
                pose.fov(), pose.roll());
    }

    private static boolean solid(class_1937 level, class_243 at) {
        class_2338 pos = class_2338.method_49638(at);
        // Anything below the world's minimum height counts as solid. Elsewhere a block is solid
        // when its collision shape is not empty.
        return pos.method_10264() < level.method_31607() || !level.method_8320(pos)
                .method_26202(level, pos, class_3726.method_16194()).method_1110();
    }

    // -- HUD overlay ---------------------------------------------------------------

    public static void renderHud(class_332 graphics, float partial) {
        if (current == null || lastWeight <= 0.001f) {
            return;
        }
        cyou.rimuru.shootingstardemo.client.fx.Overlay.begin(graphics);
        drawHud(graphics, partial);
        cyou.rimuru.shootingstardemo.client.fx.Overlay.end(graphics);
    }

    private static void drawHud(class_332 graphics, float partial) {
        class_310 minecraft = class_310.method_1551();
        class_327 font = minecraft.field_1772;
        int w = cyou.rimuru.shootingstardemo.client.fx.Overlay.width(graphics);
        int h = cyou.rimuru.shootingstardemo.client.fx.Overlay.height(graphics);

        if (current.fullFrame) {
            // Full-frame shots keep the whole picture; only a small skip hint appears.
            float t = current.time(partial);
            // Alpha runs 0..110. It fades in over spell time 4..12 and only once weight passes
            // 0.5. At weight 0.75 and t >= 12 it is 55.
            int a = (int) (class_3532.method_15363((t - 4) / 8, 0, 1)
                    * class_3532.method_15363(lastWeight * 2 - 1, 0, 1) * 110);
            if (a > 4) {
                String hint = "[" + cyou.rimuru.shootingstardemo.client.magic.SkillKeys.label(
                        cyou.rimuru.shootingstardemo.client.magic.SkillKeys.cutscenes) + "] skip";
                graphics.method_51433(font, hint,
                        w - 18 - font.method_1727(hint), h - 38, a << 24 | 0xFFFFFF, false);
            }
            return;
        }

        // Cinematic bars travelling in, plus a title card for the spell.
        int bar = (int) (h * 0.12f * Cutscene.smooth(lastWeight));
        graphics.method_25294(0, 0, w, bar, 0xFF000000);
        graphics.method_25294(0, h - bar, w, h, 0xFF000000);

        float t = current.time(partial);
        float textAlpha = class_3532.method_15363((t - 4) / 8, 0, 1)
                * class_3532.method_15363(lastWeight * 2 - 1, 0, 1);
        // The title card is drawn only when the bar is taller than 18 px.
        if (textAlpha > 0.02f && bar > 18) {
            int a = (int) (textAlpha * 255);
            String tier = current.tier.toUpperCase();
            // Centres the roughly 24 px text block in the bottom bar, keeping at least 3 px from
            // its top edge.
            int y = h - bar + Math.max(3, (bar - 24) / 2);
            graphics.method_51433(font, tier, 18, y, a << 24 | 0xe8c66a, false);
            // Push and pop keep the 1.6x title scale from affecting later draws.
            graphics.method_51448().method_22903();
            graphics.method_51448().method_46416(18, y + 11, 0);
            graphics.method_51448().method_22905(1.6f, 1.6f, 1f);
            graphics.method_51433(font, current.title, 0, 0, a << 24 | (current.color & 0xFFFFFF), true);
            graphics.method_51448().method_22909();

            String hint = "[" + cyou.rimuru.shootingstardemo.client.magic.SkillKeys.label(
                    cyou.rimuru.shootingstardemo.client.magic.SkillKeys.cutscenes) + "] skip";
            // The hint is drawn at 45% of the title's alpha, and, like the full-frame hint, only above 4, where the
            // font would draw it opaque.
            int hintAlpha = (int) (a * 0.45f);
            if (hintAlpha > 4) graphics.method_51433(font, hint,
                    w - 18 - font.method_1727(hint), h - bar / 2 - 4,
                    hintAlpha << 24 | 0xFFFFFF, false);
        }
    }
}
