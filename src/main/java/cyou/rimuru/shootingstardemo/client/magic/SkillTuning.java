/*
 * Holds each skill's power, damage and speed as a three-float array in memory, read once from a
 * properties file on the first access and otherwise seeded from the skill's Tuning defaults. Every
 * getter and setter goes through values(), which calls load() first, so file values are in place
 * before any default is created. Setters snap their input, change the live array and mark it
 * dirty. Nothing is written until flush() runs, except reset(), which flushes at once.
 */
package cyou.rimuru.shootingstardemo.client.magic;

import cyou.rimuru.shootingstardemo.ShootingStarDemo;
import cyou.rimuru.shootingstardemo.client.cinematic.CutsceneDirector;
import cyou.rimuru.shootingstardemo.magic.Power;
import cyou.rimuru.shootingstardemo.magic.Skill;
import cyou.rimuru.shootingstardemo.magic.SkillSet;
import cyou.rimuru.shootingstardemo.magic.Tuning;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Each skill's power, damage and speed as set in White Space, kept in a properties file beside
 * {@link CutsceneDirector}'s config. Loaded lazily on first use.
 */
@Environment(EnvType.CLIENT)
public final class SkillTuning {
	private static final Path CONFIG = CutsceneDirector.CONFIG.resolveSibling(
			"shooting_star_demo_skills.properties");

	/**
	 * Arrays indexed 0 power, 1 damage, 2 speed; setters change these arrays in place, so the map
	 * holds the live values.
	 */
	private static final Map<Skill, float[]> VALUES = new HashMap<>();
	/**
	 * Set before the file is read, so a missing or unreadable file is not tried again.
	 */
	private static boolean loaded;
	private static boolean dirty;

	private SkillTuning() {
	}

	public static Tuning of(Skill skill) {
		float[] v = values(skill);
		return new Tuning(v[0], v[1], v[2]);
	}

	public static float power(Skill skill) {
		return values(skill)[0];
	}

	public static float damage(Skill skill) {
		return values(skill)[1];
	}

	public static float speed(Skill skill) {
		return values(skill)[2];
	}

	/**
	 * Returns whether the stored value changed; because the input is snapped first, two inputs
	 * that snap to the same step give false the second time.
	 */
	public static boolean setSpeed(Skill skill, float speed) {
		float v = Tuning.SPEED.snap(speed);
		float[] values = values(skill);
		if (v == values[2]) return false;
		values[2] = v;
		dirty = true;
		return true;
	}

	public static boolean setPower(Skill skill, float power) {
		Power range = skill.power();
		// A skill without a Power range cannot have its power tuned, and nothing is changed.
		if (range == null) return false;
		float v = range.snap(power);
		float[] values = values(skill);
		if (v == values[0]) return false;
		values[0] = v;
		dirty = true;
		return true;
	}

	public static boolean setDamageStep(Skill skill, int step) {
		// The step is clamped to the table, so step -2 picks the first entry and a step past the
		// end picks the last.
		float v = Tuning.DAMAGE_STEPS[Math.max(0, Math.min(Tuning.DAMAGE_STEPS.length - 1, step))];
		float[] values = values(skill);
		if (v == values[1]) return false;
		values[1] = v;
		dirty = true;
		return true;
	}

	/**
	 * Unlike the setters, this writes the file at once through flush().
	 */
	public static void reset(Skill skill) {
		Tuning initial = Tuning.initial(skill);
		float[] values = values(skill);
		values[0] = initial.power();
		values[1] = initial.damage();
		values[2] = initial.speed();
		dirty = true;
		flush();
	}

	/** Writes the file if anything changed since the last write. */
	public static void flush() {
		if (dirty) {
			dirty = false;
			save();
		}
	}

	private static float[] values(Skill skill) {
		load();
		// Only skills not already filled by load() get defaults here, e.g. every skill when the
		// file does not exist.
		return VALUES.computeIfAbsent(skill, s -> {
			Tuning initial = Tuning.initial(s);
			return new float[] { initial.power(), initial.damage(), initial.speed() };
		});
	}

	/** Namespaced by the set's path, so that equal skill ids in different sets stay apart. */
	private static String key(Skill skill) {
		// A set whose id path is p and a skill with id s give "p.s", to which the file adds
		// ".power", ".damage" or ".speed".
		return SkillSet.of(skill).id.method_12832() + "." + skill.id();
	}

	private static void load() {
		if (loaded) return;
		loaded = true;
		if (!Files.exists(CONFIG)) return;
		Properties properties = new Properties();
		try (InputStream in = Files.newInputStream(CONFIG)) {
			properties.load(in);
		} catch (IOException exception) {
			ShootingStarDemo.LOGGER.warn("Could not read {}", CONFIG, exception);
			// On a read error the map stays empty and every skill falls back to its defaults.
			return;
		}
		for (SkillSet set : SkillSet.all()) {
			for (Skill skill : set.skills) {
				// Skills without a power range keep their default power.
				Power range = skill.power();
				Tuning initial = Tuning.initial(skill);
				float power = parse(properties.getProperty(key(skill) + ".power"),
						initial.power());
				float damage = parse(properties.getProperty(key(skill) + ".damage"),
						initial.damage());
				float speed = parse(properties.getProperty(key(skill) + ".speed"),
						initial.speed());
				// File values are snapped again, and damage is matched to one of DAMAGE_STEPS
				// through damageStep, so any number in the file ends up as a step value.
				VALUES.put(skill, new float[] {
						range == null ? initial.power() : range.snap(power),
						Tuning.DAMAGE_STEPS[Tuning.damageStep(damage)],
						Tuning.SPEED.snap(speed) });
			}
		}
	}

	/** A number, or the word "infinite"; anything unparseable or NaN falls back. */
	private static float parse(String value, float fallback) {
		if (value == null) return fallback;
		// Matches the word save() writes for infinite damage; case and surrounding spaces are
		// ignored.
		if (value.trim().equalsIgnoreCase("infinite")) return Float.POSITIVE_INFINITY;
		try {
			float v = Float.parseFloat(value.trim());
			// NaN is turned away here so it never reaches the snapping code.
			return Float.isNaN(v) ? fallback : v;
		} catch (NumberFormatException exception) {
			return fallback;
		}
	}

	private static void save() {
		Properties properties = new Properties();
		// Rewrites the whole file from the map; after a successful load this holds every skill of
		// every set, but with no file only the skills used so far are written.
		for (Map.Entry<Skill, float[]> e : VALUES.entrySet()) {
			properties.setProperty(key(e.getKey()) + ".power",
					String.format(Locale.ROOT, "%s", e.getValue()[0]));
			float damage = e.getValue()[1];
			properties.setProperty(key(e.getKey()) + ".damage",
					damage == Float.POSITIVE_INFINITY ? "infinite"
							: String.format(Locale.ROOT, "%s", damage));
			properties.setProperty(key(e.getKey()) + ".speed",
					String.format(Locale.ROOT, "%s", e.getValue()[2]));
		}
		try (OutputStream out = Files.newOutputStream(CONFIG)) {
			// store() also writes this comment and a timestamp line above the entries.
			properties.store(out, "The Shooting Star (Demo): each skill's power and damage, as set in White Space");
		} catch (IOException exception) {
			ShootingStarDemo.LOGGER.warn("Could not write {}", CONFIG, exception);
		}
	}
}
