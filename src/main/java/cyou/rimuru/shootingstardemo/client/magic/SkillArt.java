package cyou.rimuru.shootingstardemo.client.magic;

import com.mojang.blaze3d.systems.RenderSystem;

import cyou.rimuru.shootingstardemo.magic.Skill;
import cyou.rimuru.shootingstardemo.magic.SkillSet;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Draws a skill's art card and the small marks around it: the cooldown fill, key caps, jewels
 * and fading rules.
 */
@Environment(EnvType.CLIENT)
final class SkillArt {
    /** The sprites are 64x32. */
    static final int ART_W = 64;
    static final int ART_H = 32;
    static final int CLASH = 0xFF5A5A;

    private SkillArt() {
    }

    static int argb(int alpha, int rgb) {
        // Clamps alpha to 0-255 and drops rgb's top byte.
        return Math.max(0, Math.min(255, alpha)) << 24 | rgb & 0xFFFFFF;
    }

    /** The sprite at 1:1, tinted grey while the skill recharges. */
    static void art(class_332 g, SkillSet set, Skill skill, int x, int y) {
        boolean ready = ClientSkills.remaining(skill) <= 0;
        class_2960 sprite = set.art(skill);
        // Sprite id "ns:foo" resolves to "ns:textures/gui/sprites/foo.png".
        class_2960 texture = new class_2960(sprite.method_12836(),
            "textures/gui/sprites/" + sprite.method_12832() + ".png");
        if (!ready) g.method_51422(0.47843137F, 0.45490196F, 0.5019608F, 1);
        g.method_25290(texture, x, y, 0, 0, ART_W, ART_H, ART_W, ART_H);
        // Resets the tint, or every later draw would stay grey.
        g.method_51422(1, 1, 1, 1);
    }

    /** The card at {@code w x h}, faded to {@code alpha}. */
    static void card(class_332 g, SkillSet set, Skill skill,
                     int x, int y, int w, int h, float alpha) {
        class_2960 sprite = set.art(skill);
        class_2960 texture = new class_2960(sprite.method_12836(),
            "textures/gui/sprites/" + sprite.method_12832() + ".png");
        RenderSystem.enableBlend();
        // The alpha fades the card through the shader colour, which needs blending on. The colour
        // is reset afterwards.
        g.method_51422(1, 1, 1, alpha);
        g.method_25293(texture, x, y, w, h, 0, 0, ART_W, ART_H, ART_W, ART_H);
        g.method_51422(1, 1, 1, 1);
    }

    /**
     * The remaining cooldown as a fill rising from the bottom edge, dyed with the skill, with the
     * seconds left over it. {@code x, y} is the sprite origin.
     */
    static void recharge(class_332 g, class_327 font, Skill skill, int x, int y) {
        int remaining = ClientSkills.remaining(skill);
        if (remaining <= 0) return;
        // The fill is at least one pixel while any ticks remain. Half the cooldown left shades 16
        // rows.
        int shade = Math.max(1, Math.round(ART_H * ClientSkills.recharging(skill)));
        g.method_25294(x, y + ART_H - shade, x + ART_W, y + ART_H, 0x9A05020A);
        // A one-pixel line in the skill's colour marks the top of the fill.
        g.method_25294(x, y + ART_H - shade, x + ART_W, y + ART_H - shade + 1, argb(192, skill.color()));
        // Ticks to whole seconds, rounding up at 20 per second: 1 tick shows 1s, 40 shows 2s, 41
        // shows 3s.
        String seconds = (remaining + 19) / 20 + "s";
        g.method_51433(font, seconds, x + (ART_W - font.method_1727(seconds)) / 2 + 1, y + 12 + 1, 0xFFFFFFFF, true);
    }

    /**
     * A key label on a dark plate with an outline in the given colour.
     * {@code right, bottom} is the cap's lower-right corner.
     */
    static void keyCap(class_332 g, class_327 font, String label, int right, int bottom, int rgb) {
        final int padX = 2, h = 11;
        // Text width plus two pixels of padding on each side, plus one for the outline.
        int w = font.method_1727(label) + padX * 2 + 1;
        int x = right - w, y = bottom - h;
        g.method_25294(x, y, right, bottom, 0xF0120A18);
        g.method_49601(x, y, w, h, argb(224, rgb));
        g.method_51433(font, label, x + 3, y + 2, argb(255, rgb), false);
    }

    /** A small cross sparkle with a pale centre. */
    static void jewel(class_332 g, int cx, int cy, int rgb) {
        g.method_25294(cx - 2, cy, cx + 3, cy + 1, argb(255, rgb));
        g.method_25294(cx - 1, cy - 1, cx + 2, cy + 2, argb(255, rgb));
        g.method_25294(cx, cy - 2, cx + 1, cy + 3, argb(255, rgb));
        g.method_25294(cx, cy, cx + 1, cy + 1, 0xFFFFF6D8);
    }

    /** A horizontal hairline that fades toward its ends, drawn as six stacked, narrowing passes. */
    static void rule(class_332 g, int x, int y, int w, int rgb, int alpha) {
        for (int s = 0; s < 6; s++) {
            // Each pass is inset a further twelfth of the width on both sides, so the middle is
            // covered six times and the ends once. Alpha 240 gives passes of 40, 60, 80, 100, 120
            // and 140.
            int inset = w * s / 12;
            g.method_25294(x + inset, y, x + w - inset, y + 1, argb(alpha / 6 + alpha * s / 12, rgb));
        }
    }

    /** The vertical counterpart of {@link #rule}. */
    static void column(class_332 g, int x, int y, int h, int rgb, int alpha) {
        for (int s = 0; s < 6; s++) {
            int inset = h * s / 12;
            g.method_25294(x, y + inset, x + 1, y + h - inset, argb(alpha / 6 + alpha * s / 12, rgb));
        }
    }
}
