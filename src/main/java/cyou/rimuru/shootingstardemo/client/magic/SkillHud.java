package cyou.rimuru.shootingstardemo.client.magic;

import cyou.rimuru.shootingstardemo.magic.MagicItem;
import cyou.rimuru.shootingstardemo.magic.Skill;
import cyou.rimuru.shootingstardemo.magic.SkillSet;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1306;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4061;

/**
 * The hotbar card: the selected skill of the magic item in hand, drawn beside the hotbar.
 *
 * <p>Framed in the set's accent and the skill's colour, with a jewel, the skill's title and
 * its bound key. Changing the selection flashes the card. Hidden in F1 and in spectator.
 */
@Environment(EnvType.CLIENT)
public final class SkillHud {
	private static final int CARD_W = 66;
	private static final int CARD_H = 34;

	private SkillHud() {
	}

	public static void render(class_332 graphics, float partial) {
		class_310 mc = class_310.method_1551();
		class_1657 player = mc.field_1724;
		MagicItem item = MagicItem.held(player);
		if (item == null || mc.field_1690.field_1842 || player.method_7325()) return;

		SkillSet set = item.skills;
		Skill selected = ClientSkills.selected(set);
		class_327 font = mc.field_1772;
		int x = cardX(graphics, mc, player);
		int y = cardY(graphics);
		int color = selected.color();
		// Flash after a selection change, fading out over ten ticks.
		float fade = 1f - class_3532.method_15363((ClientSkills.sinceSelect() + partial) / 10f,
				0f, 1f);

		graphics.method_25294(x, y, x + CARD_W, y + CARD_H, 0xFF120B18);
		SkillArt.art(graphics, set, selected, x + 1, y + 1);
		SkillArt.recharge(graphics, font, selected, x + 1, y + 1);
		if (fade > 0f) {
			graphics.method_25294(x + 1, y + 1, x + CARD_W - 1, y + CARD_H - 1,
					SkillArt.argb((int) (160f * fade), 0xFFFFFF));
		}
		graphics.method_49601(x, y, CARD_W, CARD_H, SkillArt.argb(0xFF, set.accent));
		// The outer frame: the skill's colour, flaring when the selection changes.
		graphics.method_49601(x - 1, y - 1, CARD_W + 2, CARD_H + 2,
				SkillArt.argb((int) (80f + 175f * fade), color));
		SkillArt.jewel(graphics, x, y, color);

		String key = SkillKeys.label(selected);
		if (!key.isEmpty()) {
			SkillArt.keyCap(graphics, font, key, x + CARD_W + 2, y + CARD_H + 2, set.accent);
		}

		// The skill's title above the card, clipped to the screen's right edge.
		int budget = graphics.method_51421() - x - 4;
		graphics.method_51433(font, font.method_27523(selected.title(), budget), x + 1, y - 11,
				SkillArt.argb(0xFF, color), true);
	}

	/** To the right of the hotbar. */
	static int cardX(class_332 graphics, class_310 mc, class_1657 player) {
		int x = graphics.method_51421() / 2 + 91 + 8;
		if (mc.field_1690.method_42552().method_41753() == class_1306.field_6182) {
			// With the main hand on the left, the offhand slot sits on the right; clear of it.
			x += player.method_6079().method_7960() ? 0 : 29;
		} else if (mc.field_1690.method_42565().method_41753() == class_4061.field_18153) {
			x += 22;
		}
		return x;
	}

	/** One pixel above the bottom of the screen. */
	static int cardY(class_332 graphics) {
		return graphics.method_51443() - CARD_H - 1;
	}
}
