/*
 * Draws the text and marker overlay for the seven-stars sequence, picking a world-anchored view or
 * a space view from the cue tick ct. render turns fade into one alpha, packs the shared ink, dim
 * and bright colours from it, and draws the corner frame, clock, status line and target
 * coordinates. It then passes those colours to world(), which projects each Dipper node through
 * FxManager.project, or to space(), which projects path tags against the current camera shot.
 * window() and fade() supply the timed ramps and alpha scaling that both views use.
 */
package cyou.rimuru.shootingstardemo.client.fx;

import cyou.rimuru.shootingstardemo.star.Dipper;
import cyou.rimuru.shootingstardemo.star.SevenStars;

import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;

@Environment(EnvType.CLIENT)
final class SevenStarsHud {
    private SevenStarsHud() {}

    private static final int VIOLET = 0xB8A8FF;
    private static final int PALE = 0xE8E2FF;
    private static final int CYAN = 0x7FE2FF;
    private static final int WHITE = 0xFFFFFF;

    static void render(class_332 g, Frame f, SevenStarsFx fx, float ct, float fade) {
        class_310 mc = f.minecraft();
        class_327 font = mc.field_1772;
        int w = Overlay.width(g);
        int h = Overlay.height(g);
        // Nothing shows until fade passes 0.1875, and vis reaches full at 0.8125; fade 0.5 gives
        // 0.5. The early return skips all drawing while vis is at or below 0.01.
        float vis = class_3532.method_15363(fade * 1.6f - 0.3f, 0f, 1f);
        if (vis <= 0.01f) return;
        int a = (int) (vis * 255);
        // Colours are ARGB with alpha in the top byte. dim uses 55% of that alpha, so a=255 gives
        // 140.
        int ink = a << 24 | VIOLET;
        int dim = ((int) (a * 0.55f)) << 24 | PALE;
        int bright = a << 24 | WHITE;
        // True while ct*3 truncates to a multiple of 13. The header therefore drops to dim for a
        // third of a tick every 13/3 ticks.
        boolean glitch = ((int) (ct * 3)) % 13 == 0;

        // The four corner calls pass signs so each bracket opens toward the middle of the screen.
        int m = 12;
        StarHud.corner(g, m, m, 22, 1, 1, ink);
        StarHud.corner(g, w - m, m, 22, -1, 1, ink);
        StarHud.corner(g, m, h - m, 22, 1, -1, ink);
        StarHud.corner(g, w - m, h - m, 22, -1, -1, ink);
        StarHud.text(g, font, "UPLINK // SS-04 > SEVEN STARS", m + 6, m + 6, glitch ? dim : ink, 1);
        // Ticks become seconds at 20 per tick-second, scaled by playback speed like the countdown. The
        // zero-padded width 5 turns 3.5 into "03.50".
        StarHud.text(g, font, String.format(Locale.ROOT, "T+%05.2f", ct / 20f / fx.speed()), m + 6, m + 17, dim, 1);

        // Counts the stars whose landTick has passed. With ct 40 ticks before LAND at speed 1, the
        // status reads "FIRST IMPACT T-02.00".
        int impacted = 0;
        for (int i = 0; i < Dipper.COUNT; i++) if (ct >= SevenStars.landTick(i)) impacted++;
        String status = ct < SevenStars.LAND ? "FIRST IMPACT T-" + String.format(Locale.ROOT, "%05.2f", (SevenStars.LAND - ct) / 20 / fx.speed())
                : impacted < Dipper.COUNT ? "IMPACTS " + impacted + " / 7"
                : ct < SevenStars.FINALE ? "LINKING" : "URSA MAJOR BURNED";
        StarHud.right(g, font, status, w - m - 6, m + 6, ink, 1);
        // The bottom-right readout shows each axis of fx.target() as an integer.
        StarHud.right(g, font, "FIGURE " + class_3532.method_15357(fx.target().field_1352)
                + " / " + class_3532.method_15357(fx.target().field_1351)
                + " / " + class_3532.method_15357(fx.target().field_1350), w - m - 6, h - m - 14, dim, 1);

        // The space view runs only for ct in [62, SevenStarsPath.BACK); all earlier and later
        // ticks use the world view.
        if (ct < 62 || ct >= SevenStarsPath.BACK) world(g, font, fx, ct, w, h, a, ink, dim, bright);
        else space(g, font, fx, ct, w, h, a, ink, dim, bright);
    }

    // --- falling + landed phases: 3D tags over the Dipper ---------------

    private static void world(class_332 g, class_327 font, SevenStarsFx fx, float ct,
                              int w, int h, int a, int ink, int dim, int bright) {
        // Marking window, from MARK up to LAND; the else branch covers impacts, linking and the
        // finale.
        if (ct >= SevenStars.MARK && ct < SevenStars.LAND) {
            for (int i = 0; i < Dipper.COUNT; i++) {
                float lock = SevenStarsFx.lock(ct, i);
                class_243 node = fx.node(i);
                // An unlocked tag sits one block above its node. Once lock passes 0.01 it rises by
                // Dipper.sky(scale).
                class_243 star = node.method_1031(0.0, lock > 0.01f ? Dipper.sky(fx.scale()) : 1.0, 0.0);
                float[] s = FxManager.project(star, g);
                if (s == null) continue;
                // The box shrinks from 24 px at lock 0 to 8 px at lock 1, and it turns to full ink
                // only above 0.99.
                int size = (int) class_3532.method_16439(lock, 24f, 8f);
                int col = lock > 0.99f ? ink : dim;
                StarHud.box(g, (int) s[0], (int) s[1], size, col);
                if (lock > 0.01f) {
                    float start = SevenStars.LOCKS + i * SevenStars.LOCK_STEP;
                    // The name fades in over 1 tick and holds for 4 ticks (14 for the last star).
                    // It then fades out over 2 ticks.
                    float hold = i < 6 ? 4 : 14;
                    int ta = (int) (a * window(ct, start, start + 1, start + hold, start + hold + 2));
                    // Skips text that would be nearly invisible.
                    if (ta > 4) {
                        StarHud.text(g, font, Dipper.NAMES[i] + " " + Dipper.GREEK[i]
                                + " · " + String.format(Locale.ROOT, "%.0f LY", Dipper.LY[i]),
                                (int) s[0] + size + 4, (int) s[1] - 4, (ta << 24) | VIOLET, 1);
                    }
                } else {
                    StarHud.text(g, font, "NODE " + (i + 1), (int) s[0] + size + 4, (int) s[1] - 4, col, 1);
                }
            }
            if (ct >= SevenStars.LOCKS)
                StarHud.bracketed(g, font, lockedCount(ct) < Dipper.COUNT
                        ? "STELLAR LOCK " + lockedCount(ct) + " / 7" : "URSA MAJOR · ARRAY LINKED",
                        w / 2, 30, ink, 1.5f);
        } else {
            // landing + linked + burning
            for (int i = 0; i < Dipper.COUNT; i++) {
                // l counts ticks since star i landed, and its banner lives for 14 ticks.
                float l = ct - SevenStars.landTick(i);
                if (!(l >= 0 && l < 14)) continue;
                // Alpha stays full until l=10, then falls to 0 at l=14; at l=12 it is 0.5.
                int ta = (int) (a * class_3532.method_15363(1f - (l - 10) / 4f, 0f, 1f));
                // For the first 5 ticks the headline jitters by up to ±5 px.
                int shake = l < 5 ? (int) (Math.sin(ct * 91) * 5) : 0;
                StarHud.centered(g, font, "IMPACT " + (i + 1) + " · " + Dipper.NAMES[i],
                        w / 2 + shake, h / 2 - 80, (ta << 24) | VIOLET, 3);
                // The crater figure is twice the radius, truncated.
                StarHud.centered(g, font, Dipper.GREEK[i] + " URSAE MAJORIS · "
                        + String.format(Locale.ROOT, "%.0f LY · CRATER Ø%d", Dipper.LY[i],
                        (int) (Dipper.craterRadius(i, fx.scale()) * 2)), w / 2, h / 2 - 46, (ta << 24) | PALE, 1.25f);
            }
            if (ct >= SevenStars.LAND && ct < SevenStars.LINK) {
                for (int i = 0; i < Dipper.COUNT; i++) {
                    boolean done = ct >= SevenStars.landTick(i);
                    // Seven pips 12 px wide on a 20 px pitch span w/2-70 to w/2+62. Landed stars
                    // draw in ink and pending ones in dim.
                    g.method_25294(w / 2 - 70 + i * 20, h - 40, w / 2 - 58 + i * 20, h - 36, done ? ink : dim);
                }
            }
            if (ct >= SevenStars.LINK && ct < SevenStars.FINALE) {
                // Starts at 1 at LINK and adds one every LINK_STEP ticks, capped at 7.
                int lines = class_3532.method_15340((int) ((ct - SevenStars.LINK) / SevenStars.LINK_STEP) + 1, 0, 7);
                StarHud.bracketed(g, font, "LINK " + lines + " / 7", w / 2, 30, bright, 2);
            }
            if (ct >= 470) {
                // The finale text ramps from zero at tick 470 to full at 480.
                int ta = (int) (a * class_3532.method_15363((ct - 440 - 30) / 10, 0f, 1f));
                StarHud.bracketed(g, font, "CONSTELLATION BURNED", w / 2, h - 64, (ta << 24) | VIOLET, 2);
                StarHud.centered(g, font, "URSA MAJOR · 7 STARS · 7 LINES · "
                        + String.format(Locale.ROOT, "%.0f", Dipper.span(fx.scale())) + " BLOCKS",
                        w / 2, h - 40, (ta << 24) | PALE, 1.25f);
            }
        }
    }

    /**
     * Counts the stars whose lock is effectively complete. This number drives the "STELLAR LOCK n
     * / 7" header.
     */
    private static int lockedCount(float ct) {
        int n = 0;
        for (int i = 0; i < Dipper.COUNT; i++) if (SevenStarsFx.lock(ct, i) > 0.99f) n++;
        return n;
    }

    // --- space phases: 2D tags over the cameras ---------------------------

    private static int[] project(SevenStarsPath.Shot c, StarPath.V rel, int w, int h) {
        // depth is the distance along the camera's forward axis. Points at or behind the camera
        // return null.
        double depth = rel.dot(c.fwd());
        if (depth <= 1.0E-18) return null;
        double tan = Math.tan(Math.toRadians(c.fov()) * 0.5);
        // Dividing by depth times tan(fov/2) maps the vertical frustum edge to ±1. Both axes are
        // scaled by h/2, so x=1 lands at w/2+h/2.
        double x = rel.dot(c.right()) / (depth * tan);
        double y = rel.dot(c.up()) / (depth * tan);
        // The ±1.9 horizontal limit allows for wide screens. Tags just past the top or bottom edge
        // are dropped.
        if (Math.abs(x) > 1.9 || Math.abs(y) > 1.05) return null;
        return new int[]{ (int) (w / 2.0 + x * h / 2), (int) (h / 2.0 - y * h / 2) };
    }

    private static void space(class_332 g, class_327 font, SevenStarsFx fx, float ct,
                              int w, int h, int a, int ink, int dim, int bright) {
        SevenStarsPath.Shot cam = SevenStarsPath.shot(ct, fx.turn());
        // The title is full from tick 135 to 148, with ramps from 132 and down to 152. Labels use
        // the complement, so they give way while the title is up.
        float titleFade = window(ct, 132, 135, 148, 152);
        float labelFade = 1 - titleFade;

        // When labels are almost invisible, the tag list is not computed at all.
        for (SevenStarsPath.Tag t : labelFade > 0.02f ? SevenStarsPath.tags(ct, fx.turn()) : List.<SevenStarsPath.Tag>of()) {
            int[] s = project(cam, t.rel(), w, h);
            if (s == null) continue;
            // The SOL tag is drawn in cyan; all other tags use ink.
            int col = fade(t.name().equals("SOL") ? (a << 24) | CYAN : ink, labelFade);
            StarHud.box(g, s[0], s[1], 7, col);
            StarHud.text(g, font, t.name(), s[0] + 11, s[1] - 9, col, 1);
            StarHud.text(g, font, t.detail(), s[0] + 11, s[1] + 1, fade(dim, labelFade), 1);
        }

        double km = SevenStarsPath.rangeKm(ct, fx.turn());
        // Past one light year in kilometres, the readout switches to LY with grouping commas.
        String range = km > 9.4607E12
                ? String.format(Locale.ROOT, "RANGE %,.1f LY", km / 9.4607E12)
                : String.format(Locale.ROOT, "RANGE %,.0f KM", km);
        StarHud.text(g, font, range, 18, h - 24, dim, 1);

        // The parallax banner.
        if (ct >= SevenStarsPath.SOLAR && ct < SevenStarsPath.URSA) {
            // The banner toggles between ink and dim every 2 ticks.
            boolean blink = ((int) (ct / 2)) % 2 == 0;
            StarHud.bracketed(g, font, "PARALLAX · THE FIGURE ONLY HOLDS FROM SOL",
                    w / 2, 30, blink ? ink : dim, 1.5f);
        }

        if (titleFade > 0.01f) {
            int ta = (int) (a * titleFade);
            // The title shakes by up to ±6 px until tick 138.
            int shake = ct < 138 ? (int) (Math.sin(ct * 91) * 6) : 0;
            StarHud.centered(g, font, "THE SHOOTING STAR", w / 2 + shake, h / 2 - 96, (ta << 24) | VIOLET, 4);
            StarHud.centered(g, font, "SS-04 SEVEN STARS · STELLAR ARRAY · URSA MAJOR · 79-123 LY",
                    w / 2, h / 2 - 54, (ta << 24) | PALE, 1.25f);
        }

        // Array bay manifest.
        if ((ct >= SevenStarsPath.ARRAY && ct < SevenStarsPath.ALL_AWAKE) || (ct >= SevenStarsPath.FIRE && ct < SevenStarsPath.RETURN)) {
            // The manifest is right-aligned, one star per 11 px row. A fired star shows white and
            // overrides ONLINE.
            int x0 = w - 170, y0 = h / 2 - 50;
            StarHud.text(g, font, "ARRAYS", x0, y0 - 14, dim, 1);
            for (int i = 0; i < Dipper.COUNT; i++) {
                boolean on = SevenStarsPath.awake(ct, i) > 0.5f;
                boolean fired = SevenStarsPath.fired(ct, i) >= 0;
                int col = fired ? bright : (on ? (a << 24) | CYAN : dim);
                StarHud.text(g, font, Dipper.NAMES[i], x0, y0 + i * 11, col, 1);
                StarHud.right(g, font, fired ? "FIRED" : on ? "ONLINE" : "· · ·", x0 + 150, y0 + i * 11, col, 1);
            }
        }
        if (ct >= SevenStarsPath.FIRE && ct < SevenStarsPath.RETURN) {
            // Counts from 1 at FIRE and adds one every FIRE_STEP ticks, kept within 1..7.
            int n = class_3532.method_15340((int) ((ct - SevenStarsPath.FIRE) / SevenStarsPath.FIRE_STEP) + 1, 1, 7);
            StarHud.bracketed(g, font, "FIRE " + n + " / 7", w / 2, 30, bright, 2);
        }
        // The armed banner fills the gap between REFORM and FIRE, before the fire counter takes
        // the same spot.
        if (ct >= SevenStarsPath.REFORM && ct < SevenStarsPath.FIRE) {
            StarHud.bracketed(g, font, "URSA MAJOR · 7 ARMED · SOL-3", w / 2, 30, ink, 1.5f);
        }
    }

    private static int fade(int argb, float k) {
        // Scales only the alpha byte and keeps RGB, so alpha 200 with k=0.5 becomes 100. The >>>
        // shift stops a high alpha from sign-extending.
        return ((int) ((argb >>> 24) * k) << 24) | (argb & 0xFFFFFF);
    }

    // 0 before in0 and after out1, 1 between in1 and out0, with ramps between.
    private static float window(float t, float in0, float in1, float out0, float out1) {
        // up rises from 0 at in0 to 1 at in1, and down falls from 1 at out0 to 0 at out1. Their
        // product is the envelope.
        float up = class_3532.method_15363((t - in0) / (in1 - in0), 0f, 1f);
        float down = 1 - class_3532.method_15363((t - out0) / (out1 - out0), 0f, 1f);
        return up * down;
    }
}
