package cyou.rimuru.shootingstardemo.star;

import cyou.rimuru.shootingstardemo.magic.Casting;
import cyou.rimuru.shootingstardemo.magic.Tuning;
import cyou.rimuru.shootingstardemo.registry.ModSounds;
import cyou.rimuru.shootingstardemo.spell.GreaterTeleportation;
import cyou.rimuru.shootingstardemo.spell.SpellEngine;
import cyou.rimuru.shootingstardemo.spell.SpellUtil;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_5905;

public final class StarEngine {
	/** Extra distance beyond the blast zone that an evacuated caster is moved to. */
	private static final double CLEARANCE = 25;

	private static final int EVAC_COLOR = 0xFF3348;

	private StarEngine() {
	}

	/** Opens the target session; refuses when one is already running. */
	public static boolean cast(class_3222 player, StarSkill skill, Tuning tuning) {
		// Only one session per skill per caster at a time. Returning false tells the caller
		// nothing was started.
		if (SpellEngine.running(skill, player.method_5667())) {
			Casting.deny(player, skill.title + " is already on its way");
			return false;
		}
		// A seed is drawn from the caster's random source and handed to the session being started.
		var seed = player.method_6051().method_43055();

		// THE_SHOOTING_STAR falls to the default branch and aims with the same arguments as
		// Gungnir (420, 260). Seven Stars uses 320, 400.
		switch (skill) {
			case GUNGNIR -> SpellEngine.start(new Gungnir(player,
					SpellEngine.aimGround(player, Gungnir.REACH, Gungnir.SKY_AIM), seed, tuning));
			case SEVEN_STARS -> SpellEngine.start(new SevenStars(player,
					SpellEngine.aimGround(player, SevenStars.REACH, SevenStars.SKY_AIM), seed, tuning));
			default -> SpellEngine.start(new ShootingStar(player,
					SpellEngine.aimGround(player, ShootingStar.REACH, ShootingStar.SKY_AIM), seed, tuning));
		}
		return true;
	}

	/** Creative and spectator casters are moved out of the blast zone. */
	static boolean evacuates(class_3222 caster) {
		return caster.method_7337() || caster.method_7325();
	}

	/** The block under a creative caster, or null otherwise. */
	static class_2338 footing(class_3222 caster) {
		// A null caster gives null. The y - 1.0 offset picks the block under the caster's feet.
		return caster != null && caster.method_7337() ? class_2338.method_49637(
				caster.method_23317(), caster.method_23318() - 1.0, caster.method_23321()) : null;
	}

	/** A strike fells anything alive except creative or spectator players. */
	static boolean kills(class_1309 living, class_3222 caster) {
		// Creative or spectator players are never felled. Everything else follows method_5805.
		if (living instanceof class_1657 player && (player.method_7337() || player.method_7325())) return false;
		return living.method_5805();
	}

	/** Deals the strike's damage, crediting the caster unless it hit itself. */
	static void strike(class_3218 level, class_1309 living, class_3222 caster, float damage) {
		// A self-hit passes null, so the damage credits no one.
		Erasure.hit(level, living, living == caster ? null : caster, damage);
	}

	/**
	 * Moves an evacuating caster clear of the blast zone. Returns the caster's
	 * footing block when no landing spot is found, otherwise null.
	 */
	static class_2338 clear(class_3222 player, class_243 target, double radius, int ticks) {
		// The zone reaches 3 blocks past the radius. For example, radius 10 gives a blast of 13,
		// and lift gets bounds of 13 and 38.
		double blast = radius + 3.0;
		// Only the horizontal distance counts. A caster exactly at the blast edge, or one that
		// does not evacuate, is left in place.
		if (!evacuates(player) || Math.hypot(
				player.method_23317() - target.field_1352,
				player.method_23321() - target.field_1350) >= blast) return null;

		class_243 from = player.method_19538();
		class_243 to = GreaterTeleportation.lift(player, target, blast, blast + CLEARANCE, ticks);
		// Unlike footing, this fallback applies to any evacuating caster, spectators included.
		if (to == null) return class_2338.method_49637(
				player.method_23317(), player.method_23318() - 1.0, player.method_23321());

		evac(player, from, to);
		return null;
	}

	private static void evac(class_3222 player, class_243 from, class_243 to) {
		class_3218 level = player.method_51469();
		var alert = SpellUtil.dust(EVAC_COLOR, 0.8F);
		var star = SpellUtil.dust(0xFFD6DC, 0.6F);
		SpellUtil.particles(level, alert,
				from.field_1352, from.field_1351 + 1.0, from.field_1350, 60, 0.3D, 0.8D, 0.3D, 0.02D);
		SpellUtil.particles(level, star,
				from.field_1352, from.field_1351 + 1.0, from.field_1350, 20, 0.2D, 0.8D, 0.2D, 0.01D);

		// The evacuation sound plays at both the departure and landing points.
		for (class_243 at : new class_243[] { from, to }) level.method_43128(null,
				at.field_1352, at.field_1351, at.field_1350, ModSounds.STAR_EVAC,
				class_3419.field_15248, 1.2F, 1.0F);

		player.field_13987.method_14364(new class_5905(2, 30, 12));
		player.field_13987.method_14364(new class_5903(
				class_2561.method_43470("EVAC // CLEAR OF THE STRIKE ZONE")
						.method_27694(style -> style.method_36139(EVAC_COLOR))));
		player.field_13987.method_14364(new class_5904(class_2561.method_43473()));
	}
}
