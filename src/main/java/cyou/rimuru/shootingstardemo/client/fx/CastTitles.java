package cyou.rimuru.shootingstardemo.client.fx;

import cyou.rimuru.shootingstardemo.magic.Skill;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4587;

/**
 * The big skill reveal drawn over the game when a cast goes off within 160 blocks of the
 * player: centered, a gold tier over the skill's name, scaled and colored by the skill,
 * settling for a moment and fading. Up to two can stack; a new cast of the same skill
 * replaces its earlier title.
 */
@Environment(EnvType.CLIENT)
public final class CastTitles {
    /**
     * Ticks a title lasts. The fade in draw starts at tick 54 and runs 16 ticks, ending at 70, so
     * changing LIFE means moving those numbers too.
     */
    private static final int LIFE = 70;
    /**
     * age is a one-element array so the removeIf lambda in tick can advance it in place, since
     * record fields are final.
     */
    @Environment(EnvType.CLIENT)
    private record Title(Skill skill, boolean empowered, int[] age) {}

    private CastTitles() {}

    private static final List<Title> TITLES = new ArrayList<>();

    public static void show(Skill skill, boolean empowered, class_243 at) {
        class_310 mc = class_310.method_1551();
        // There is no title when there is no player or when the cast is more than 160 blocks away.
        if (mc.field_1724 == null || mc.field_1724.method_19538().method_1022(at) > 160) return;
        // A repeat cast of the same skill drops the earlier title. The oldest titles are then
        // trimmed so at most two remain.
        TITLES.removeIf(t -> t.skill == skill);
        TITLES.add(new Title(skill, empowered, new int[1]));
        while (TITLES.size() > 2) TITLES.remove(0);
    }

    static void tick() {
        // Pre-increment: a title is drawn for ages 1 to 70 and is dropped on the tick its age
        // would reach 71.
        TITLES.removeIf(t -> ++t.age[0] > LIFE);
    }

    public static void render(class_332 g, float tickDelta) {
        Overlay.begin(g);
        draw(g, tickDelta);
        Overlay.end(g);
    }

    /// Puts {@code gaps} spaces between consecutive letters.
    private static String spaced(String text, int gaps) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            out.append(text.charAt(i));
            if (i < text.length() - 1) out.append(" ".repeat(gaps));
        }
        return out.toString();
    }

    private static void draw(class_332 g, float tickDelta) {
        class_310 mc = class_310.method_1551();
        class_327 font = mc.field_1772;
        int cx = Overlay.width(g) / 2;
        int y = Overlay.height(g) / 4 + 6;
        for (Title title : TITLES) {
            float t = title.age[0] + tickDelta;
            // in reaches 1 after 7 ticks. out falls from 1 at t=54 to 0 at t=70. For example, t=62
            // gives out = 0.5.
            float in = class_3532.method_15363(t / 7f, 0f, 1f);
            float out = 1f - class_3532.method_15363((t - 54f) / 16f, 0f, 1f);
            float alpha = in * out; // rises fast, holds, fades
            // Titles that are almost invisible are skipped entirely.
            if (alpha < 0.03f) continue;
            int a = (int) (alpha * 255);

            // Gold tier headline, letter-spaced wider while fading in.
            String tier = spaced(title.skill.tier().toUpperCase(), (int) (1 + (1f - in) * 3));
            g.method_25300(font, tier, cx, y, (a << 24) | 0xE8C66A);

            // Skill name: big, with a tight glow in the skill's color.
            String head = title.skill.title();
            // fit sizes the name to 55% of the screen width. max(1, ...) avoids dividing by zero
            // for an empty name.
            float fit = Overlay.width(g) * 0.55f / Math.max(1, font.method_1727(head));
            // Capped at 2.6. While fading in, the name starts up to 1.45× larger and shrinks as in
            // reaches 1.
            float scale = Math.min(2.6f, fit) * (1f + (1f - in) * 0.45f);
            int color = title.skill.color();
            class_4587 ps = g.method_51448();
            ps.method_22903();
            ps.method_46416(cx, y + 14, 0);
            ps.method_22905(scale, scale, 1f);
            int w = font.method_1727(head);
            // Glow from the eight one-pixel offsets, under the white core and a colored tint.
            int halo = (int) (a * 0.28f);
            for (int ox = -1; ox <= 1; ox++) for (int oy = -1; oy <= 1; oy++) {
                if (ox == 0 && oy == 0) continue;
                g.method_51433(font, head, -w / 2 + ox, oy, (halo << 24) | (color & 0xFFFFFF), false);
            }
            g.method_51433(font, head, -w / 2, 0, (a << 24) | 0xFFFFFF, false);
            g.method_51433(font, head, -w / 2, 0, ((int) (a * 0.55f) << 24) | (color & 0xFFFFFF), false);
            ps.method_22909();

            // Rule under the name — grows out from the center, fading at the ends.
            int lineW = (int) (w * scale * 0.55f * class_3532.method_15363(t / 14f, 0f, 1f));
            // 10 * scale is the vertical room allowed for the scaled name. The next title's y uses
            // the same figure.
            int lineY = y + 14 + (int) (10 * scale) + 3;
            for (int seg = 0; seg < 6; seg++) {
                // Six rectangles overlap. The widest is faintest and each narrower one adds alpha,
                // so the rule is densest at the center and fades toward the ends.
                int sw = lineW * (6 - seg) / 6;
                int sa = (int) (a * (0.25f + 0.15f * seg));
                g.method_25294(cx - sw, lineY, cx + sw, lineY + 1, (sa << 24) | 0xE8C66A);
            }

            y += (int) (10 * scale) + 26;
        }
    }
}
