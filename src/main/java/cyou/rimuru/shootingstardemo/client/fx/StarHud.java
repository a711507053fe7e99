/*
 * Draws the 2D overlay that sits on top of the cinematic. render turns the fade weight into one
 * alpha that every element shares, then picks the layers to draw by comparing the cinematic tick
 * with the StarFx and StarPath thresholds. Before StarPath.DISSOLVE it draws only the corner
 * brackets, the telemetry and the pre-launch lock, and then returns. After that point the space,
 * gun, inbound and closing layers each test their own tick window, so they can overlap. All
 * drawing goes through corner, box and text; right, centered and bracketed only shift text by its
 * measured width.
 */
package cyou.rimuru.shootingstardemo.client.fx;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4587;

/**
 * Screen overlay for the shooting star sequence: corner brackets, telemetry,
 * target locks, the space sequence tags, the world gun marquee and the closing
 * captions.
 */
@Environment(EnvType.CLIENT)
final class StarHud {

    /**
     * These are bare RGB values with a zero alpha byte; every use ORs a computed alpha into bits
     * 24 to 31.
     */
    private static final int RED = 0xFF3348; // #ff3348, status + acquisition lines
    private static final int PALE = 0xFFD6DC; // #ffd6dc, body text
    private static final int CYAN = 0x7FE2FF; // secondary brackets, guide markers

    private StarHud() {}

    /** Draws the overlay at cinematic tick {@code ct}, faded in by {@code weight}. */
    static void render(class_332 g, Frame frame, StarFx fx, float ct, float weight) {
        class_310 minecraft = frame.minecraft();
        class_327 font = minecraft.field_1772;
        int w = Overlay.width(g);
        int h = Overlay.height(g);

        // Remaps the weight so the overlay stays hidden until weight 0.1875 and is fully visible
        // from 0.8125, well before weight reaches 1.
        float vis = class_3532.method_15363(weight * 1.6F - 0.3F, 0.0F, 1.0F);
        if (vis <= 0.01F) {
            return;
        }
        // The alpha byte runs from 0 to 255, so vis 0.5 gives 127.
        int a = (int) (vis * 255.0F);
        // This is true whenever floor(ct * 3) is a multiple of 11, for example for ct in [0, 1/3)
        // and [11/3, 4). During those spans the title switches to the dim colour.
        boolean glitch = (int) (ct * 3.0F) % 11 == 0; // status flicker

        int ink = (a << 24) | RED;
        // Secondary text uses 55% of the overlay alpha on the pale colour.
        int dim = ((int) (a * 0.55F) << 24) | PALE;

        // The margin and arm length place one bracket at each screen corner, with the arms
        // pointing inward through the dx/dy signs.
        int m = 12;
        int arm = 22;
        corner(g, m, m, arm, 1, 1, ink);
        corner(g, w - m, m, arm, -1, 1, ink);
        corner(g, m, h - m, arm, 1, -1, ink);
        corner(g, w - m, h - m, arm, -1, -1, ink);

        // Telemetry readouts in the corners.
        text(g, font, "UPLINK // SS-01 > THE SHOOTING STAR", m + 6, m + 6, glitch ? dim : ink, 1.0F);
        // Divides by 20 ticks per second and by the playback speed. For example, ct 100 at speed 2
        // shows T+02.50, zero-padded to a width of five.
        text(g, font, String.format(Locale.ROOT, "T+%05.2f", ct / 20.0F / fx.speed()), m + 6, m + 17, dim, 1.0F);
        float toImpact = Math.max(0.0F, (StarFx.IMPACT - ct) / 20.0F / fx.speed());
        String impact = ct < StarFx.IMPACT ? String.format(Locale.ROOT, "IMPACT T-%05.2f", toImpact) : "IMPACT CONFIRMED";
        right(g, font, impact, w - m - 6, m + 6, ink, 1.0F);
        class_243 target = fx.target();
        // The target coordinates are converted to whole numbers for display.
        right(g, font, String.format(Locale.ROOT, "LOCK %d / %d / %d",
                class_3532.method_15357(target.field_1352), class_3532.method_15357(target.field_1351),
                class_3532.method_15357(target.field_1350)),
                w - m - 6, h - m - 14, dim, 1.0F);

        if (ct < StarPath.DISSOLVE) {
            // Before launch: the lock brackets close in on the target.
            if (ct >= StarFx.MARK) {
                // Projects a point half a block above the target onto the screen; a null result
                // skips the lock.
                float[] at = FxManager.project(target.method_1031(0.0, 0.5, 0.0), g);
                if (at != null) {
                    // k ramps from 0 to 1 over the 8 ticks after MARK, and the half-size of the
                    // box shrinks from 60 to 9. Four ticks in, k is 0.5 and the size is 34.
                    float k = class_3532.method_15363((ct - StarFx.MARK) / 8.0F, 0.0F, 1.0F);
                    int size = (int) class_3532.method_16439(k, 60.0F, 9.0F);
                    box(g, (int) at[0], (int) at[1], size, ink);
                    text(g, font, "TARGET ACQUIRED", (int) at[0] + size + 4, (int) at[1] - 9, ink, 1.0F);
                    text(g, font, "STRIKE RADIUS " + Math.round(fx.R) + " \u00b7 FULL DEPTH",
                            (int) at[0] + size + 4, (int) at[1] + 1, dim, 1.0F);
                }
            }
            // Returning here keeps every later phase layer off until DISSOLVE.
            return;
        }

        // Space sequence overlays.
        if (ct < StarPath.GUN || ct >= StarPath.RIDE && ct < StarPath.FALL) {
            // Because && binds tighter than ||, this draws before GUN and again from RIDE up to
            // FALL.
            space(g, font, ct, w, h, a, ink, dim);
        }

        // World gun: title marquee, then the charge strip.
        if (StarPath.gun(ct)) {
            gun(g, font, ct, w, h, a, ink, dim);
        }

        // Inbound: blinking alert and a tight lock box on the target.
        if (ct >= StarPath.FALL && ct < StarFx.IMPACT) {
            // The inbound lock uses a fixed half-size of 9, which is the size the pre-launch box
            // ends at.
            float[] at = FxManager.project(fx.target().method_1031(0.0, 0.5, 0.0), g);
            if (at != null) {
                box(g, (int) at[0], (int) at[1], 9, ink);
            }
            // The alert alternates between the ink and dim colours every 2 ticks.
            boolean blink = (int) (ct / 2.0F) % 2 == 0;
            bracketed(g, font, "INBOUND", w / 2, 30, blink ? ink : dim, 1.5F);
        }
        if (ct >= 356.0F && ct < 412.0F) {
            // Fades out over the last 12 ticks of the window: full strength until 400, half at
            // 406, and zero at 412.
            int b = (int) (a * class_3532.method_15363((412.0F - ct) / 12.0F, 0.0F, 1.0F));
            bracketed(g, font, "IMPACT CONFIRMED", w / 2, h / 2 + 50, (b << 24) | RED, 2.0F);
        }

        // Closing shaft caption fades in.
        if (ct >= 494.0F) {
            // Fades in over 10 ticks from tick 494, reaching half at 499. The caption reports the
            // diameter as 2R.
            int b = (int) (a * class_3532.method_15363((ct - 486.0F - 8.0F) / 10.0F, 0.0F, 1.0F));
            centered(g, font, "SHAFT \u00d8" + Math.round(fx.R * 2) + " \u00b7 WORLD TOP TO VOID",
                    w / 2, h - m - 30, (b << 24) | PALE, 1.25F);
        }
    }

    /** Space sequence: projected name tags and the range readout. */
    private static void space(class_332 g, class_327 font, float ct, int w, int h, int a, int ink, int dim) {
        StarPath.Cam cam = StarPath.camera(ct);
        // When the flat factor exceeds 0.3, the tags, the range readout and the beam caption are
        // all skipped.
        if (StarPath.flat(ct) > 0.3F) {
            return;
        }
        for (StarPath.Tag tag : StarPath.tags(ct)) {
            double[] p = cam.project(tag.rel());
            // Projected x and y are in units of half the screen height. Tags beyond 1.9
            // horizontally or 1.05 vertically, or with no projection, are dropped.
            if (p == null || Math.abs(p[0]) > 1.9 || Math.abs(p[1]) > 1.05) {
                continue;
            }
            // x is scaled by the height rather than the width so that projected units stay square
            // on screen.
            int sx = (int) (w / 2.0 + p[0] * h / 2.0);
            int sy = (int) (h / 2.0 - p[1] * h / 2.0);
            // Apparent radius to pixel size (small-angle), with a minimum so
            // distant tags stay visible.
            double ang = tag.radius() / Math.max(p[2], 1e-30);
            // Radius over depth gives the angular radius; dividing by tan(fov/2) converts it to
            // half-heights. Six pixels are added, and the result is clamped to 7..160.
            int size = (int) class_3532.method_15350(
                    ang / Math.tan(Math.toRadians(cam.fov()) * 0.5) * h / 2.0 + 6.0, 7.0, 160.0);
            // TARGET is always drawn in red; SOL turns red only after tick 170.
            boolean target = tag.name().equals("TARGET") || tag.name().equals("SOL") && ct > 170.0F;
            int color = target ? ink : ((a << 24) | CYAN);
            box(g, sx, sy, size, color);
            text(g, font, tag.name(), sx + size + 4, sy - 9, color, 1.0F);
            text(g, font, tag.detail(), sx + size + 4, sy + 1, dim, 1.0F);
        }

        // Range readout and its log-scale bar.
        double km = StarPath.rangeKm(ct);
        // The decade of the range is floored at 0 because km is clamped to at least 1. For
        // example, 3.2e5 km gives power 5, a fraction of about 0.505, and a 60-pixel fill on the
        // 120-pixel bar.
        int power = (int) Math.floor(Math.log10(Math.max(km, 1.0)));
        text(g, font, String.format(Locale.ROOT, "SCALE 10^%d KM", power), 18, h - 40, ink, 1.5F);
        // Ranges above 9.4607e12 km, one light-year, are shown in light-years instead of
        // kilometres.
        String range = km > 9.4607e12
                ? String.format(Locale.ROOT, "RANGE %,.0f LY", km / 9.4607e12)
                : String.format(Locale.ROOT, "RANGE %,.0f KM", km);
        text(g, font, range, 18, h - 24, dim, 1.0F);
        float frac = (float) (Math.log10(Math.max(km, 1.0)) - power);
        // A one-pixel track is drawn first, then a three-pixel fill ending on the same row is
        // drawn over it.
        g.method_25294(18, h - 46, 18 + 120, h - 45, dim);
        g.method_25294(18, h - 48, 18 + (int) (120.0F * frac), h - 45, ink);

        if (ct >= StarPath.FIRE) {
            bracketed(g, font, "RIDING THE BEAM", w / 2, 30, ink, 1.5F);
        }
    }

    /** The world gun: announcement marquee + charge strip. */
    private static void gun(class_332 g, class_327 font, float ct, int w, int h, int a, int ink, int dim) {
        // The title rises over ticks 250 to 253, holds until 276, and is gone by 284.
        float title = window(ct, 250.0F, 253.0F, 276.0F, 284.0F);
        if (title > 0.01F) {
            int b = (int) (a * title);
            // Before tick 256 the title shifts horizontally by up to 6 pixels, following a fast
            // sine of the tick.
            int jitter = ct < 256.0F ? (int) (Math.sin(ct * 91.0) * 6.0) : 0; // the jolt
            centered(g, font, "THE SHOOTING STAR", w / 2 + jitter, h / 2 - 70, (b << 24) | RED, 4.0F);
            centered(g, font, "SS-01 GALACTIC RAILGUN \u00b7 BEYOND THE RIM \u00b7 58,000 LY FROM HOME",
                    w / 2, h / 2 - 28, (b << 24) | PALE, 1.25F);
        }
        float charge = StarPath.charge(ct);
        if (ct >= 290.0F && ct < StarPath.FIRE) {
            // The strip is at most 240 pixels wide, or a third of the screen if that is narrower.
            int bw = Math.min(240, w / 3);
            int x0 = w / 2 - bw / 2;
            int y0 = h - 50;
            g.method_25294(x0, y0, x0 + bw, y0 + 1, dim);
            g.method_25294(x0, y0 + 1, x0 + (int) (bw * charge), y0 + 3, ink);
            text(g, font, "CHARGE", x0, y0 - 11, dim, 1.0F);
            // The percentage is padded to three characters so the right-aligned label does not
            // jump as it grows.
            right(g, font, String.format(Locale.ROOT, "%3d%%", Math.round(charge * 100.0F)), x0 + bw, y0 - 11,
                    ink, 1.0F);
            boolean blink = (int) (ct / 3.0F) % 2 == 0;
            centered(g, font, "TARGET SOL-3 \u00b7 LOCKED", w / 2, h - 72, blink ? ink : dim, 1.0F);
        }
    }

    /** Trapezoidal {@code 0..1..0} window with linear edges. */
    private static float window(float t, float in0, float in1, float out0, float out1) {
        // The rising edge times one minus the falling edge. For example, t 251.5 with edges 250
        // and 253 gives 0.5, times 1, which is 0.5.
        return class_3532.method_15363((t - in0) / (in1 - in0), 0.0F, 1.0F)
                * (1.0F - class_3532.method_15363((t - out0) / (out1 - out0), 0.0F, 1.0F));
    }

    /** One hairline {@code L} bracket at {@code (x, y)}, arms running along {@code (dx, dy)}. */
    static void corner(class_332 g, int x, int y, int arm, int dx, int dy, int color) {
        // dx and dy are ±1 and give the one-pixel thickness; min and max let one arm run left or
        // right from x.
        g.method_25294(Math.min(x, x + dx * arm), y, Math.max(x, x + dx * arm), y + dy, color);
        g.method_25294(x, Math.min(y, y + dy * arm), x + dx, Math.max(y, y + dy * arm), color);
    }

    /** A four-corner bracket box centered on {@code (x, y)}. */
    static void box(class_332 g, int x, int y, int size, int color) {
        // size is the half-width: the corners sit at ±size, with arms one third of size but never
        // shorter than 3.
        int arm = Math.max(3, size / 3);
        corner(g, x - size, y - size, arm, 1, 1, color);
        corner(g, x + size, y - size, arm, -1, 1, color);
        corner(g, x - size, y + size, arm, 1, -1, color);
        corner(g, x + size, y + size, arm, -1, -1, color);
    }

    /** Scaled text anchored at its top-left pixel. */
    static void text(class_332 g, class_327 font, String s, int x, int y, int color, float scale) {
        // The pose is pushed, translated and scaled, then popped after drawing at the origin, so
        // the scale does not affect later draws.
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(x, y, 0.0F);
        pose.method_22905(scale, scale, 1.0F);
        g.method_51433(font, s, 0, 0, color, false);
        pose.method_22909();
    }

    static void right(class_332 g, class_327 font, String s, int x, int y, int color, float scale) {
        // The measured width is multiplied by the same scale used to draw, so scaled text ends
        // exactly at x.
        text(g, font, s, x - (int) (font.method_1727(s) * scale), y, color, scale);
    }

    static void centered(class_332 g, class_327 font, String s, int cx, int y, int color, float scale) {
        text(g, font, s, cx - (int) (font.method_1727(s) * scale / 2.0F), y, color, scale);
    }

    /** Centered text framed by ASCII brackets. */
    static void bracketed(class_332 g, class_327 font, String s, int cx, int y, int color, float scale) {
        centered(g, font, "[ " + s + " ]", cx, y, color, scale);
    }
}
