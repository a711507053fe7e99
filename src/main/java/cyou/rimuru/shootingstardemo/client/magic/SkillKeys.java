package cyou.rimuru.shootingstardemo.client.magic;

import cyou.rimuru.shootingstardemo.magic.Skill;
import cyou.rimuru.shootingstardemo.magic.SkillSet;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

/**
 * The mod's keybinds: the skill menu, the cutscenes, and one binding per skill, grouped under
 * a category per skill set.
 */
@Environment(EnvType.CLIENT)
public final class SkillKeys {
	public static class_304 menu;
	public static class_304 cutscenes;

	private static final Map<Skill, class_304> KEYS = new IdentityHashMap<>();
	private static final Map<class_304, Skill> SKILLS = new IdentityHashMap<>();

	private SkillKeys() {
	}

	public static void register() {
		String general = "key.category.shooting_star_demo.general";
		menu = KeyBindingHelper.registerKeyBinding(new class_304("key.shooting_star_demo.skill_menu",
				class_3675.class_307.field_1668, GLFW.GLFW_KEY_H, general));
		cutscenes = KeyBindingHelper.registerKeyBinding(new class_304("key.shooting_star_demo.cutscenes",
				class_3675.class_307.field_1668, GLFW.GLFW_KEY_J, general));

		for (SkillSet set : SkillSet.all()) {
			String category = "key.category." + set.id.method_12836() + "." + set.id.method_12832();
			for (int i = 0; i < set.skills.size(); i++) {
				Skill skill = set.skills.get(i);
				// A default of 0 means the skill starts unbound.
				int key = skill.defaultKey() == 0
						? class_3675.field_16237.method_1444() : skill.defaultKey();
				class_304 mapping = KeyBindingHelper.registerKeyBinding(new class_304(
						set.keyName(skill), class_3675.class_307.field_1668, key, category));
				KEYS.put(skill, mapping);
				SKILLS.put(mapping, skill);
			}
		}
	}

	public static class_304 of(Skill skill) {
		return KEYS.get(skill);
	}

	/** A short label for the skill's key, or an empty string when it is unbound. */
	public static String label(Skill skill) {
		return label(KEYS.get(skill));
	}

	public static String label(class_304 mapping) {
		if (mapping.method_1415()) return "";
		String name = name(mapping).getString();
		if (name.length() <= 3) return name;
		// Abbreviate longer names so the key cap stays small.
		String[] words = name.split(" ");
		if (words.length == 1) return name.substring(0, 3);
		StringBuilder initials = new StringBuilder();
		for (String word : words) {
			if (word.isEmpty()) continue;
			// Words starting with a digit stay whole, so "Mouse 4" reads "M4".
			initials.append(Character.isDigit(word.charAt(0)) ? word : word.substring(0, 1));
		}
		return initials.length() <= 4 ? initials.toString() : initials.substring(0, 4);
	}

	/** The key's display name. */
	public static class_2561 name(class_304 mapping) {
		String saved = mapping.method_1428();
		String prefix = "key.keyboard.";
		// Single characters read better upper-case: `a` is shown as `A`.
		if (saved.startsWith(prefix) && saved.length() == prefix.length() + 1) {
			return class_2561.method_43470(
					saved.substring(prefix.length()).toUpperCase(Locale.ROOT));
		}
		return mapping.method_16007();
	}

	/** Binds the skill to a new key, refreshes the key lookup and saves the options. */
	public static void rebind(Skill skill, class_3675.class_306 key) {
		class_304 mapping = KEYS.get(skill);
		mapping.method_1422(key);
		class_304.method_1426();
		class_310.method_1551().field_1690.method_1640();
	}

	/**
	 * Other keybinds sharing this skill's key: any binding that is not a skill, and the skills
	 * of the same set. Skills of other sets are not counted.
	 */
	public static List<class_304> clashes(Skill skill) {
		class_304 mine = KEYS.get(skill);
		List<class_304> clashes = new ArrayList<>();
		if (mine.method_1415()) return clashes;
		SkillSet set = SkillSet.of(skill);
		for (class_304 other : class_310.method_1551().field_1690.field_1839) {
			if (other != mine && other.method_1435(mine)) {
				Skill owner = SKILLS.get(other);
				if (owner == null || SkillSet.of(owner) == set) clashes.add(other);
			}
		}
		return clashes;
	}
}
