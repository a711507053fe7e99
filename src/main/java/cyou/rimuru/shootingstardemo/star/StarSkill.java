/*
 * Defines the three Shooting Star skills as enum constants, each carrying its id, display title,
 * colour, duration taken from its spell class, cooldown, default key and a Power setting. The
 * accessor methods expose these fields to satisfy the Skill interface.
 */
package cyou.rimuru.shootingstardemo.star;

import cyou.rimuru.shootingstardemo.magic.Power;
import cyou.rimuru.shootingstardemo.magic.Skill;

/**
 * The three Shooting Star skills.
 */
public enum StarSkill implements Skill {
	/**
	 * StarEngine.cast has no case for this constant, so its default branch starts a ShootingStar
	 * session for it.
	 */
	THE_SHOOTING_STAR("the_shooting_star", "SS-01 \u00b7 Railgun", 0xFF3348, ShootingStar.DURATION, 1200, 75,
			new Power(10, 500, 200, false, 1.0F)),
	GUNGNIR("gungnir", "SS-03 \u00b7 Gungnir", 0xFF5A1F, Gungnir.DURATION, 1200, 73,
			new Power(0.1F, 20, 4, true, 100)),
	/**
	 * The last Power value is computed from Dipper.span(1.0) and narrowed to float.
	 */
	SEVEN_STARS("seven_stars", "SS-04 \u00b7 Seven Stars", 0xB8A8FF, SevenStars.DURATION, 1200, 85,
			new Power(0.1F, 10, 4, true, (float) Dipper.span(1.0)));

	public final String id;
	public final String tier;
	public final String title;
	public final int color;
	public final int duration;
	public final int cooldown;
	private final int defaultKey;
	private final Power power;

	StarSkill(String id, String title, int color, int duration, int cooldown, int defaultKey, Power power) {
		this.id = id;
		// Every constant gets the same tier, whatever is passed in.
		this.tier = "The Shooting Star";
		this.title = title;
		this.color = color;
		this.duration = duration;
		this.cooldown = cooldown;
		this.defaultKey = defaultKey;
		this.power = power;
	}

	public String id() { return id; }
	public String tier() { return tier; }
	public String title() { return title; }
	public int color() { return color; }
	public int cooldown() { return cooldown; }
	public int duration() { return duration; }
	public int defaultKey() { return defaultKey; }
	public Power power() { return power; }
}
