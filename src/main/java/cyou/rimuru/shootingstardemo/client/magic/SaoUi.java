/*
 * Defines the HUD palette, picks bitmap font styles by scale, and draws each shape as one textured
 * quad whose vertex colour encodes the whole shape. The shape methods pack colour to RGB565, alpha
 * to a byte and options to flag bits, and shape folds these into one int. That int's top byte
 * holds a set high bit, three flag bits and the mode, and its lower three bytes hold the
 * parameters. draw then emits the quad with the shader and the given texture. The level field, set
 * by resolution, chooses the font that text, caption and title apply. Nothing is drawn until
 * shader is assigned.
 */
package cyou.rimuru.shootingstardemo.client.magic;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_5250;
import net.minecraft.class_5944;

import org.joml.Matrix3x2f;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

/**
 * The drawing language of the magic HUD: its palette, the bitmap font levels, and the shapes,
 * drawn as quads through the {@code white_space} shader.
 */
@Environment(EnvType.CLIENT)
public final class SaoUi {
    /** The shader the shapes are drawn with; nothing is drawn while it is unset. */
    public static class_5944 shader;

    /* Palette. */

    public static final int BACKDROP = 0xFFFFFF;
    public static final int PLATE = 0xFBFBFC;
    public static final int HEADER = 0xEEF0F3;
    public static final int BORDER = 0xC9CED6;
    public static final int INK = 0x3B4048;
    public static final int INK_DIM = 0x8A9099;
    public static final int INK_OFF = 0xB5BAC2;
    public static final int GOLD = 0xF4B63F;
    public static final int GOLD_PALE = 0xFFF4DC;
    public static final int SHADOW = 0x1A2230;
    public static final int READY = 0x2E9E5B;
    public static final int CLASH = 0xD94848;
    public static final int GLASS = 0xF2F8FF;

    /* Corner styles of a plate. */

    public static final int C2 = 0;
    public static final int C4 = 1;
    public static final int C8 = 2;
    /**
     * Corner styles fit in two bits, since plate and shadow keep only corner & 3.
     */
    public static final int PILL = 3;

    /**
     * Disc styles and shard flags. shape keeps only the low three bits of its flags, so only
     * values 0 to 7 reach the shader through it.
     */
    public static final int FILL = 0;
    public static final int RING = 1;
    public static final int GLOW = 2;
    public static final int RING_THICK = 3;
    public static final int FACE = 4;
    public static final int CRACKING = 1;
    public static final int FLAT = 2;
    public static final int TRI = 0b1000000;
    public static final int MIRROR = 4;

    public static final class_2960 SHADER = rl("white_space");

    /** The pixels per design pixel, times ten, that each font asset is made for. */
    private static final int[] LEVELS = {10, 15, 20, 25, 30, 40, 50};
    /**
     * One font id per entry of LEVELS, at the same index.
     */
    private static final class_2960[] TEXT = fonts("text");
    private static final class_2960[] CAPTION = fonts("caption");
    private static final class_2960[] TITLE = fonts("title");
    private static final class_2960 NOISE = rl("textures/gui/white_space_noise.png");
    /**
     * Index into LEVELS. Until resolution is called, it selects the 20 (2.0 pixels per design
     * pixel) fonts.
     */
    private static int level = 2;

    /* The shader's eight modes. */
    private static final int PLATE_MODE = 0, SHADOW_MODE = 1, DISC_MODE = 2, ARC_MODE = 3;
    private static final int WIPE_MODE = 4, SHARD_MODE = 5, RETICLE_MODE = 6, RULE_MODE = 7;

    /** Fade flags for {@link #ruleSegment}. */
    public static final int RULE_IN = 1;
    public static final int RULE_OUT = 2;
    public static final int RULE_FLAT = 4;

    private SaoUi() {
    }

    /**
     * Empty, but calling it runs this class's static initialisers.
     */
    public static void init() {
    }

    static class_2960 rl(String path) {
        return new class_2960("shooting_star_demo", path);
    }

    private static class_2960[] fonts(String face) {
        class_2960[] out = new class_2960[LEVELS.length];
        for (int i = 0; i < LEVELS.length; i++) {
            // For example, "white_space_text_20_mc1201" for the text face at level 20.
            out[i] = rl("white_space_" + face + "_" + LEVELS[i] + "_mc1201");
        }

        return out;
    }

    /* Text sizing. */

    /** Picks the font level closest to the given scale. */
    public static void resolution(float pixelsPerDesign) {
        level = levelFor(pixelsPerDesign);
    }

    private static int levelFor(float pixelsPerDesign) {
        int best = 0;
        for (int i = 1; i < LEVELS.length; i++) {
            // Picks the nearest level by absolute difference. The strict comparison keeps the
            // lower level on ties, so 2.25 picks 2.0 over 2.5, and anything above 5 picks 50.
            if (Math.abs(LEVELS[i] / 10F - pixelsPerDesign) < Math.abs(LEVELS[best] / 10F - pixelsPerDesign)) {
                best = i;
            }
        }

        return best;
    }

    /** Caption text sized for the given GUI scale rather than the current level. */
    public static class_5250 screenCaption(class_2561 component, float guiScale) {
        int at = levelFor(guiScale);
        // Resolves its own level from guiScale and leaves the stored level untouched.
        return component.method_27661().method_27694(s -> s.method_27704(CAPTION[at]));
    }

    /** Running text at the current level. */
    public static class_5250 text(class_2561 component) {
        return component.method_27661().method_27694(s -> s.method_27704(TEXT[level]));
    }

    public static class_5250 text(String s) {
        return text(class_2561.method_43470(s));
    }

    /** Caption text at the current level. */
    public static class_5250 caption(class_2561 component) {
        return component.method_27661().method_27694(s -> s.method_27704(CAPTION[level]));
    }

    public static class_5250 caption(String s) {
        return caption(class_2561.method_43470(s));
    }

    /** Title text at the current level. */
    public static class_5250 title(String s) {
        return class_2561.method_43470(s).method_27694(st -> st.method_27704(TITLE[level]));
    }

    /** Uppercase with a space between letters and a wider gap between words. */
    public static String spaced(String s) {
        String up = s.toUpperCase(Locale.ROOT);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < up.length(); i++) {
            char c = up.charAt(i);
            // Each space becomes two, plus the separator after it, so "ab c" becomes "A B   C",
            // with no trailing space.
            b.append(c == ' ' ? "  " : String.valueOf(c));
            if (i < up.length() - 1) b.append(' ');
        }

        return b.toString();
    }

    /* Colour. */

    public static int argb(float alpha, int rgb) {
        // Alpha 0.5 rounds 127.5 to 128, giving 0x80 in the top byte. The clamp keeps alpha above
        // 1 from spilling past 8 bits.
        return class_3532.method_15340(Math.round(alpha * 255), 0, 255) << 24 | rgb & 0xFFFFFF;
    }

    /** Linear blend of two packed RGB colours. */
    public static int mix(int from, int to, float t) {
        // The weight is clamped, so t outside 0 to 1 gives an endpoint colour. Black to white at
        // 0.5 gives 0x808080.
        t = class_3532.method_15363(t, 0, 1);
        int r = Math.round(class_3532.method_16439(t, from >> 16 & 255, to >> 16 & 255));
        int g = Math.round(class_3532.method_16439(t, from >> 8 & 255, to >> 8 & 255));
        int b = Math.round(class_3532.method_16439(t, from & 255, to & 255));
        return r << 16 | g << 8 | b;
    }

    public static Matrix4f matrix(Matrix3x2f m) {
        // The 2x2 linear part goes in the upper left and the translation (m20, m21) goes in the
        // last column, with z passed through unchanged.
        return new Matrix4f(m.m00, m.m01, 0F, 0F, m.m10, m.m11, 0F, 0F, 0F, 0F, 1F, 0F, m.m20, m.m21,
            0F, 1F);
    }

    /** Flushes what is drawn so far and clears depth, so the next shapes draw over it. */
    public static void newLayer(class_332 g) {
        // Flushes pending draws first, so the clear only separates them from later ones.
        g.method_51452();
        // Only depth is cleared.
        RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, class_310.field_1703);
    }

    /* Shapes. */

    public static void plate(class_332 g, int x, int y, int w, int h, int rgb, float alpha, int corner, boolean border) {
        int c565 = rgb565(rgb);
        // Low two flag bits are the corner style and bit 2 is the border. The 16-bit colour's high
        // byte goes in the red slot and its low byte in green.
        shape(g, PLATE_MODE, corner & 3 | (border ? 4 : 0), x, y, w, h, c565 >> 8, c565, alpha8(alpha));
    }

    public static void shadow(class_332 g, int x, int y, int w, int h, int rgb, float alpha, int corner, boolean wide) {
        // The quad grows by the margin on every side: a wide shadow of a 100x40 plate is drawn
        // 132x72, starting 16 up and left.
        int m = wide ? 16 : 8;
        int c565 = rgb565(rgb);
        shape(g, SHADOW_MODE, corner & 3 | (wide ? 4 : 0), x - m, y - m, w + 2 * m, h + 2 * m, c565 >> 8, c565,
            alpha8(alpha));
    }

    public static void disc(class_332 g, int x, int y, int d, int rgb, float alpha, int style) {
        int c565 = rgb565(rgb);
        shape(g, DISC_MODE, style, x, y, d, d, c565 >> 8, c565, alpha8(alpha));
    }

    public static void arc(class_332 g, int x, int y, int d, int rgb, float fraction, float alpha) {
        if (alpha <= 0) return;
        int c565 = rgb565(rgb);
        // Here the flags carry alpha in eighths and the blue byte carries the arc fraction. shape
        // exempts ARC_MODE from its zero-byte skip, so a zero fraction is still drawn.
        shape(g, ARC_MODE, eighths(alpha), x, y, d, d, c565 >> 8, c565, alpha8(fraction));
    }

    public static void wipe(class_332 g, int w, int h, float progress, float alpha) {
        // Progress is spread over 16 bits in the red and green bytes: 0.5 gives 32768, that is
        // 0x80 and 0x00.
        int p = Math.round(class_3532.method_15363(progress, 0, 1) * 65535F);
        shape(g, WIPE_MODE, 0, 0, 0, w, h, p >> 8, p, alpha8(alpha));
    }

    public static void shard(class_332 g, int rgb, float alpha, int flags) {
        int c565 = rgb565(rgb);
        // Always a 64x64 quad at the origin, placed by the current transform.
        shape(g, SHARD_MODE, flags, 0, 0, 64, 64, c565 >> 8, c565, alpha8(alpha));
    }

    public static void mirrorShard(class_332 g, float cx, float cy, float tilt, float zoom, float alpha,
                                   boolean cracking) {
        // The centre is packed to 0..2047 on each axis and sent in u and v instead of the quad
        // size.
        int px = class_3532.method_15340(Math.round(cx * 2047F), 0, 2047);
        int py = class_3532.method_15340(Math.round(cy * 2047F), 0, 2047);
        // The tilt is divided by a full turn and offset by half, so a tilt of 0 lands mid-range.
        float turn = class_3532.method_15341(tilt / 6.2831855F + 0.5F, 1F);
        int r = class_3532.method_15340(Math.round(turn * 255F), 0, 255);
        // Zoom 0.8 to 1.3 maps onto 0 to 255. Values outside that range are clamped.
        int gz = class_3532.method_15340(Math.round((zoom - 0.8F) / 0.5F * 255F), 0, 255);
        int a = alpha8(alpha);
        if (a <= 0) return;
        // Flags MIRROR and CRACKING give 5, so the top byte is 0x80 | 5 << 4 | 5 = 0xD5.
        int color = (0x80 | (MIRROR | (cracking ? CRACKING : 0)) << 4 | SHARD_MODE) << 24 | r << 16 | gz << 8 | a;
        draw(g, WhiteSpaceMirror.ID, 0, 0, 64, 64, px + 0.25F, py + 0.25F, color);
    }

    public static void reticle(class_332 g, int cx, int cy, int rgb, float hover, float alpha) {
        if (alpha <= 0) return;
        int c565 = rgb565(rgb);
        // A 24x24 quad centred on (cx, cy). Alpha travels in eighths in the flags and hover in the
        // blue byte.
        shape(g, RETICLE_MODE, eighths(alpha), cx - 12, cy - 12, 24, 24, c565 >> 8, c565, alpha8(hover));
    }

    public static void rule(class_332 g, int x, int y, int w, int rgb, float drawn, float alpha) {
        ruleSegment(g, x, y, w, rgb, drawn, alpha, 0);
    }

    public static void ruleSegment(class_332 g, int x, int y, int w, int rgb, float drawn, float alpha, int fade) {
        if (alpha <= 0 || drawn <= 0) return;
        // Alpha is applied by blending the colour toward white, not by blending. The blue byte
        // carries how much of the rule is drawn.
        int c565 = rgb565(mix(0xFFFFFF, rgb, alpha));
        // Six pixels tall, centred on y.
        shape(g, RULE_MODE, fade, x, y - 3, w, 6, c565 >> 8, c565, alpha8(drawn));
    }

    /* Packing. */

    private static int rgb565(int rgb) {
        // GOLD 0xF4B63F packs to 30, 45 and 7 in 5-6-5 bits, giving 0xF5A7.
        return (rgb >> 19 & 0x1F) << 11 | (rgb >> 10 & 0x3F) << 5 | rgb >> 3 & 0x1F;
    }

    private static int alpha8(float a) {
        return class_3532.method_15340(Math.round(a * 255F), 0, 255);
    }

    /** 0-1 as three bits, in eighths. */
    private static int eighths(float a) {
        // A code v stands for (v + 1) eighths: 1.0 gives 7 and 0.5 gives 3. Everything up to
        // 0.1875 gives 0.
        return class_3532.method_15340(Math.round(a * 8F) - 1, 0, 7);
    }

    /* The painter. */

    private static void shape(class_332 g, int mode, int flags, int x, int y, int w, int h, int r, int gr, int b) {
        // Quads of zero or negative size are skipped.
        if (w <= 0 || h <= 0) return;
        // The modes whose blue byte carries something other than alpha are drawn even when it is
        // 0.
        if (mode != WIPE_MODE && mode != ARC_MODE && mode != RETICLE_MODE && mode != RULE_MODE && b <= 0) return;
        /* The top byte carries the mode and flags, the other three the shape's parameters. */
        int color = (0x80 | (flags & 7) << 4 | mode) << 24 | (r & 0xFF) << 16 | (gr & 0xFF) << 8 | b & 0xFF;
        // The texture coordinates start at the quad's size plus 0.25, so the shader can read the
        // size from them.
        draw(g, NOISE, x, y, w, h, w + 0.25F, h + 0.25F, color);
    }

    private static void draw(class_332 g, class_2960 texture, int x, int y, int w, int h, float u, float v, int color) {
        // Drawing is a no-op until the shader field is assigned.
        if (shader == null) return;
        // Flushes queued GUI draws so they land before this quad.
        g.method_51452();
        Matrix4f m = g.method_51448().method_23760().method_23761();
        RenderSystem.setShader(() -> shader);
        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Depth testing is off for this quad and switched back on afterwards, whatever its earlier
        // state.
        RenderSystem.disableDepthTest();
        int a = color >>> 24;
        int r = color >> 16 & 0xFF;
        int gr = color >> 8 & 0xFF;
        int b = color & 0xFF;
        class_287 buffer = class_289.method_1348().method_1349();
        buffer.method_1328(class_293.class_5596.field_27382, class_290.field_1575);
        // Vertices go top-left, bottom-left, bottom-right, top-right. u and v each span 0.5 across
        // the quad.
        buffer.method_22918(m, x, y, 0F).method_22913(u, v).method_1336(r, gr, b, a).method_1344();
        buffer.method_22918(m, x, y + h, 0F).method_22913(u, v + 0.5F).method_1336(r, gr, b, a).method_1344();
        buffer.method_22918(m, x + w, y + h, 0F).method_22913(u + 0.5F, v + 0.5F).method_1336(r, gr, b, a)
            .method_1344();
        buffer.method_22918(m, x + w, y, 0F).method_22913(u + 0.5F, v).method_1336(r, gr, b, a).method_1344();
        // The quad is drawn at once, not queued.
        class_286.method_43433(buffer.method_1326());
        RenderSystem.enableDepthTest();
    }
}
