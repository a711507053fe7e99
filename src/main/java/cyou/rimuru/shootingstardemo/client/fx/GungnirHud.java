package cyou.rimuru.shootingstardemo.client.fx;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;

/**
 * Screen overlay for the Gungnir film: corner brackets, telemetry, the target lock, the
 * launcher's stage board and spin-up laps in space, the descent, the silent shockwave front
 * and the boom.
 */
@Environment(EnvType.CLIENT)
final class GungnirHud {

    private static final int EMBER = 0xFF5A1F; // status lines, the strike's ember
    private static final int PALE = 0xFFE2C8; // body text
    private static final int CYAN = 0x7FE2FF; // stages not reached yet
    private static final int WHITE = 0xFFFFFF; // the stage under way

    /** The launcher's stages in space and the film tick each one starts on. */
    private static final String[] STAGES = {"RING", "LOAD", "LOCK", "SPIN-UP", "RELEASE", "FLIGHT", "ENTRY"};
    private static final float[] STAGE_AT = {124.0F, 146.0F, 160.0F, 168.0F, 252.0F, 256.0F, 288.0F};

    private GungnirHud() {}

    /** Draws the overlay at cinematic tick {@code ct}, faded in by {@code weight}. */
    static void render(class_332 g, Frame frame, GungnirFx fx, float ct, float weight) {
        class_310 minecraft = frame.minecraft();
        class_327 font = minecraft.field_1772;
        int w = Overlay.width(g);
        int h = Overlay.height(g);

        // The same fade as the other film HUDs: nothing below weight 0.19, full from 0.81.
        float vis = class_3532.method_15363(weight * 1.6F - 0.3F, 0.0F, 1.0F);
        if (vis <= 0.01F) {
            return;
        }
        int a = (int) (vis * 255.0F);
        // True for one in every seven thirds of a tick, which dims the status line briefly.
        boolean glitch = (int) (ct * 3.0F) % 7 == 0;
        int ink = (a << 24) | EMBER;
        int dim = ((int) (a * 0.55F) << 24) | PALE;

        int m = 12;
        StarHud.corner(g, m, m, 22, 1, 1, ink);
        StarHud.corner(g, w - m, m, 22, -1, 1, ink);
        StarHud.corner(g, m, h - m, 22, 1, -1, ink);
        StarHud.corner(g, w - m, h - m, 22, -1, -1, ink);

        StarHud.text(g, font, "UPLINK // SS-03 > GUNGNIR", m + 6, m + 6, glitch ? dim : ink, 1.0F);
        // Ticks to seconds at 20 per second, scaled by playback speed.
        StarHud.text(g, font, String.format(Locale.ROOT, "T+%05.2f", ct / 20.0F / fx.speed()),
                m + 6, m + 17, dim, 1.0F);
        // Counts down to the impact at 322; between impact and boom it reads the silent front.
        String status = ct < GungnirFx.IMPACT
                ? String.format(Locale.ROOT, "IMPACT T-%05.2f", (GungnirFx.IMPACT - ct) / 20.0F / fx.speed())
                : fx.boomed() < 0 ? String.format(Locale.ROOT, "SHOCKFRONT %,.0f M", fx.front(ct))
                : "IMPACT CONFIRMED";
        StarHud.right(g, font, status, w - m - 6, m + 6, ink, 1.0F);
        class_243 target = fx.target();
        StarHud.right(g, font, String.format(Locale.ROOT, "TARGET %d / %d / %d",
                class_3532.method_15357(target.field_1352), class_3532.method_15357(target.field_1351),
                class_3532.method_15357(target.field_1350)), w - m - 6, h - m - 14, dim, 1.0F);

        if (ct < GungnirPath.SPACE) {
            // Before launch: the lock brackets close in on the target, as in the railgun's film.
            if (ct >= GungnirFx.MARK) {
                float[] at = FxManager.project(target.method_1031(0.0, 0.5, 0.0), g);
                if (at != null) {
                    float k = class_3532.method_15363((ct - GungnirFx.MARK) / 8.0F, 0.0F, 1.0F);
                    int size = (int) class_3532.method_16439(k, 60.0F, 9.0F);
                    StarHud.box(g, (int) at[0], (int) at[1], size, ink);
                    StarHud.text(g, font, "TARGET ACQUIRED", (int) at[0] + size + 4, (int) at[1] - 9, ink, 1.0F);
                    StarHud.text(g, font, String.format(Locale.ROOT, "STRIKE RADIUS %d \u00b7 CRATER \u00d8%d",
                            Math.round(fx.R), Math.round(fx.craterR() * 2.0)),
                            (int) at[0] + size + 4, (int) at[1] + 1, dim, 1.0F);
                }
            }
            return;
        }
        if (ct < GungnirPath.BACK) {
            space(g, font, fx, ct, w, h, a, ink, dim);
        } else if (ct < GungnirFx.IMPACT) {
            // The descent: a tight lock box on the target and a blinking alert.
            float[] at = FxManager.project(target.method_1031(0.0, 0.5, 0.0), g);
            if (at != null) {
                StarHud.box(g, (int) at[0], (int) at[1], 9, ink);
            }
            boolean blink = (int) (ct / 2.0F) % 2 == 0;
            StarHud.bracketed(g, font, "INBOUND", w / 2, 30, blink ? ink : dim, 1.5F);
        }

        // The boom: its title holds, then fades out over the last 12 of 56 ticks.
        int boomed = fx.boomed();
        float since = ct - boomed;
        if (boomed >= 0 && since >= 0.0F && since < 56.0F) {
            int b = (int) (a * class_3532.method_15363((56.0F - since) / 12.0F, 0.0F, 1.0F));
            int jitter = since < 5.0F ? (int) (Math.sin(ct * 91.0) * 6.0) : 0;
            StarHud.bracketed(g, font, "IMPACT CONFIRMED", w / 2 + jitter, h / 2 + 50, (b << 24) | EMBER, 2.0F);
        }
        // Closing caption, fading in over ten ticks once the camera is back with the caster.
        if (ct >= 441.0F) {
            int b = (int) (a * class_3532.method_15363((ct - 441.0F) / 10.0F, 0.0F, 1.0F));
            StarHud.centered(g, font, String.format(Locale.ROOT, "CRATER \u00d8%d \u00b7 SPIRE \u00d8%d",
                    Math.round(fx.craterR() * 2.0), Math.round(fx.spireR() * 2.0)),
                    w / 2, h - m - 30, (b << 24) | PALE, 1.25F);
        }
    }

    /** Space: the launcher's title, its stage board, the spin-up laps, the release and the flight. */
    private static void space(class_332 g, class_327 font, GungnirFx fx, float ct, int w, int h, int a,
                              int ink, int dim) {
        // The readouts ride on the space view and fade with it.
        float cover = GungnirPath.cover(ct);
        if (cover <= 0.01F) {
            return;
        }
        int inkC = fade(ink, cover);
        int dimC = fade(dim, cover);

        // The title as the launch ring comes into view.
        float title = StarPath.window(ct, 126.0F, 129.0F, 140.0F, 146.0F);
        if (title > 0.01F) {
            int b = (int) (a * title * cover);
            int jitter = ct < 132.0F ? (int) (Math.sin(ct * 91.0) * 6.0) : 0;
            StarHud.centered(g, font, "THE SHOOTING STAR", w / 2 + jitter, h / 2 - 96, (b << 24) | EMBER, 4.0F);
            StarHud.centered(g, font, String.format(Locale.ROOT,
                    "SS-03 GUNGNIR \u00b7 KINETIC STRIKE \u00b7 RADIUS %d", Math.round(fx.R)),
                    w / 2, h / 2 - 54, (b << 24) | PALE, 1.25F);
        }

        // Stage board: passed stages in ink, the one under way in white, the rest waiting.
        if (ct >= STAGE_AT[0]) {
            int x0 = w - 170;
            int y0 = h / 2 - 50;
            StarHud.text(g, font, "LAUNCHER", x0, y0 - 14, dimC, 1.0F);
            for (int i = 0; i < STAGES.length; i++) {
                boolean reached = ct >= STAGE_AT[i];
                boolean now = reached && (i + 1 == STAGES.length || ct < STAGE_AT[i + 1]);
                int col = now ? fade((a << 24) | WHITE, cover) : reached ? inkC : fade((a << 24) | CYAN, cover * 0.6F);
                StarHud.text(g, font, STAGES[i], x0, y0 + i * 11, col, 1.0F);
                StarHud.right(g, font, now ? "ACTIVE" : reached ? "DONE" : "\u00b7 \u00b7 \u00b7",
                        x0 + 150, y0 + i * 11, col, 1.0F);
            }
        }

        // Spin-up: the lap count and the strip filling toward the release.
        if (ct >= GungnirPath.SPIN && ct < GungnirPath.RELEASE) {
            int laps = 0;
            for (int i = 1; i < 7; i++) {
                if (ct >= (float) GungnirPath.lapTime(i)) {
                    laps++;
                }
            }
            StarHud.bracketed(g, font, "SPIN-UP \u00b7 LAP " + laps + " / 6", w / 2, 30, inkC, 1.5F);
            float spin = (ct - GungnirPath.SPIN) / 84.0F;
            int bw = Math.min(240, w / 3);
            int x0 = w / 2 - bw / 2;
            int y0 = h - 50;
            g.method_25294(x0, y0, x0 + bw, y0 + 1, dimC);
            g.method_25294(x0, y0 + 1, x0 + (int) (bw * spin), y0 + 3, inkC);
            StarHud.text(g, font, "RELEASE", x0, y0 - 11, dimC, 1.0F);
            StarHud.right(g, font, String.format(Locale.ROOT, "%3d%%", Math.round(spin * 100.0F)), x0 + bw, y0 - 11,
                    inkC, 1.0F);
        } else if (ct >= GungnirPath.RELEASE && ct < 262.0F) {
            int jitter = (int) (Math.sin(ct * 91.0) * 5.0);
            StarHud.bracketed(g, font, "RELEASE", w / 2 + jitter, 30, fade((a << 24) | WHITE, cover), 2.0F);
        } else if (ct >= 262.0F) {
            // The flight, then the blinking entry warning from 288.
            boolean entry = ct >= GungnirPath.ENTRY;
            boolean blink = (int) (ct / 2.0F) % 2 == 0;
            StarHud.bracketed(g, font, entry ? "ATMOSPHERIC ENTRY" : "IN FLIGHT \u00b7 SOL-3",
                    w / 2, 30, entry && !blink ? dimC : inkC, 1.5F);
        }
    }

    private static int fade(int argb, float k) {
        // Scales only the alpha byte; the unsigned shift keeps a high alpha from smearing its sign.
        return ((int) ((argb >>> 24) * k) << 24) | (argb & 0xFFFFFF);
    }
}
