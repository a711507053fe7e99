/*
 * Drives the client side of one Gungnir strike through a fixed tick timeline: onTick fires sounds
 * and particles at set ticks (arm, mark, countdown, silence, impact, shockwave ring, boom, hum,
 * aftermath), passes and worldPass turn the same timeline into post-shader uniforms, screen and
 * filmScreen grade the view, and hud and filmHud draw the warning text. When the local player
 * casts with automatic cutscenes, a cutscene runs alongside, and CutsceneDirector's weight and
 * time for this subject switch each stage between film and in-world variants. The boomed tick
 * links onTick to screen and silencing, and filmSounds holds the sounds that must stop when the
 * film ends.
 */
package cyou.rimuru.shootingstardemo.client.fx;

import cyou.rimuru.shootingstardemo.client.cinematic.CutsceneDirector;
import cyou.rimuru.shootingstardemo.client.cinematic.GungnirCutscenes;
import cyou.rimuru.shootingstardemo.client.cinematic.Subject;
import cyou.rimuru.shootingstardemo.client.render.FxTextures;
import cyou.rimuru.shootingstardemo.client.render.PostPass;
import cyou.rimuru.shootingstardemo.client.render.ScreenFx;
import cyou.rimuru.shootingstardemo.client.render.Uniforms;
import cyou.rimuru.shootingstardemo.net.SpellFxPayload;
import cyou.rimuru.shootingstardemo.registry.ModSounds;
import cyou.rimuru.shootingstardemo.star.Gungnir;
import cyou.rimuru.shootingstardemo.star.StarSkill;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1113;
import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_638;

/**
 * Client-side effect of the Gungnir strike: mark, countdown, impact, shockwave ring and
 * aftermath, plus the cutscene's screen grade and the warning HUD.
 */
@Environment(EnvType.CLIENT)
public final class GungnirFx extends SpellFx {
	/**
	 * Tick the arm-press sound plays, shortly before the mark.
	 */
	static final int PRESS = 7;
	/** Tick the target mark appears. */
	static final int MARK = 9;
	/** Tick the film sounds stop and the area falls silent. */
	static final int ENTRY = 290;
	/** Impact tick. */
	static final int IMPACT = 322;
	/** Tick the countdown sound plays. */
	static final int COUNTDOWN = 29;
	/** Length of the incoming ramp before impact. */
	static final int INCOMING = 22;
	/** Tick the spire hum starts. */
	static final int HUM = 372;

	/**
	 * Base ember colour for dust and HUD text, stored without alpha so callers can shift an alpha
	 * byte in.
	 */
	private static final int EMBER = 0xFF5A1F;
	private static final int EMBER_HOT = 0xFFA060;

	/** Strike scale from the cast power. */
	public final double scale;
	/** Strike radius in blocks. */
	public final float R;
	/** Spire radius scale. */
	private final double spireScale;
	/**
	 * Cached from super.subject() so every CutsceneDirector query for this strike uses the same
	 * key.
	 */
	private final Subject subject;
	/** Whether the local player cast this strike. */
	public final boolean mine;

	/**
	 * Reads the local player from the client instance, so it runs on the client thread; mine stays
	 * false when there is no player yet.
	 */
	GungnirFx(SpellFxPayload payload) {
		super(payload);
		class_310 minecraft = class_310.method_1551();
		// The payload power is clamped to the skill's range before scaling, so an out-of-range
		// packet cannot inflate R, the spire or the crater.
		scale = Gungnir.scaleOf(StarSkill.GUNGNIR.power().clamp(payload.power()));
		spireScale = Gungnir.spireScale(scale);
		R = (float) (Gungnir.RADIUS * scale);
		subject = super.subject();
		mine = minecraft.field_1724 != null && minecraft.field_1724.method_5628() == payload.casterId();
	}

	/**
	 * Keeps the effect alive for observers as far away as the blast reaches, plus 200 blocks of
	 * margin, if that exceeds the base range.
	 */
	@Override
	public double range() {
		return Math.max(super.range(), R * Gungnir.BLAST_REACH + 200.0);
	}

	/** Spire radius. */
	double spireR() { return Gungnir.SPIRE_R * spireScale; }

	/** Crater radius. */
	double craterR() { return Gungnir.CRATER_R * scale; }

	/** Shockwave front radius at tick t. */
	double front(double t) {
		// Shared with the strike's own timing in Gungnir, so the ring particles and the shader
		// front move together.
		return Gungnir.front(t, R);
	}

	@Override
	protected int duration() { return 1222; }

	/**
	 * TimeStretch is warmed and the effect registered before the cutscene starts, so the film can
	 * already read this effect's clock and subject.
	 */
	public static void start(StarSkill skill, SpellFxPayload payload) {
		GungnirFx fx = new GungnirFx(payload);
		TimeStretch.warm("gungnir_", fx.speed);
		FxManager.add(fx);
		// Casters with automatic cutscenes get the film; other players get the cast title; a
		// caster with cutscenes off gets neither and sees only the in-world effect.
		if (fx.mine && CutsceneDirector.automatic()) {
			CutsceneDirector.play(GungnirCutscenes.gungnir(fx.subject(), fx).speed(fx.speed));
		} else if (!fx.mine) {
			CastTitles.show(skill, false, fx.focus());
		}
	}

	@Override
	public Subject subject() { return subject; }

	/**
	 * Counts as in the film only once the cutscene blend passes half, so sounds and the countdown
	 * switch over at one clear point.
	 */
	boolean inFilm() { return CutsceneDirector.weight(subject) > 0.5f; }

	float filmTime(float partial) { return CutsceneDirector.time(subject, partial); }

	public class_243 target() { return target; }

	/** Point on the strike radius toward the observer, raised with them up to 80 blocks. */
	class_243 edgeToward(class_243 from) {
		class_243 out = new class_243(from.field_1352 - target.field_1352, 0, from.field_1350 - target.field_1350);
		double d = out.method_1033();
		// Inside one millimetre of the centre there is no direction to take, so the centre itself
		// is used.
		if (d < 1e-3) return target;
		return target.method_1019(out.method_1021(Math.min(d, R) / d))
				.method_1031(0, Math.min(Math.max(from.field_1351 - target.field_1351, 0), 80), 0);
	}

	/** Tick the boom reaches a listener at the given distance; beyond 1.3 R it travels 17 blocks per tick. */
	double boomTick(double distance) {
		// Example with R = 100: the cone ends at 130 blocks, so a listener at 300 blocks hears the
		// boom at reachedAt(130) plus 170 / 17 = 10 more ticks.
		double cone = R * 1.3;
		if (distance <= cone) return Gungnir.reachedAt(distance, R);
		return Gungnir.reachedAt(cone, R) + (distance - cone) / 17.0;
	}

	/** One-shot sound: film sounds are listener-relative and tracked, others positional. */
	private class_1113 sound(class_3414 event, class_243 at, float volume, boolean film) {
		class_1113 sound;
		// Film sounds keep volume at most 1 and are added to filmSounds so stopFilmSounds can cut
		// them; positional sounds multiply the volume by 16 and play at the given point.
		if (film) {
			sound = new StretchedSound(speed, event.method_14833(), class_3419.field_15248, Math.min(1f, volume),
					1f, class_1113.method_43221(), false, 0,
					class_1113.class_1114.field_5478, 0, 0, 0, true);
			filmSounds.add(sound);
		} else {
			sound = new StretchedSound(speed, event.method_14833(), class_3419.field_15248, volume * 16f, 1f,
					class_1113.method_43221(), false, 0,
					class_1113.class_1114.field_5476, at.field_1352, at.field_1351, at.field_1350, false);
		}
		class_310.method_1551().method_1483().method_4873(sound);
		return sound;
	}

	private void ears(class_3414 event, float volume) {
		ears(event, volume, 1f);
	}

	/**
	 * Same listener-relative form as a film sound, but it is not kept in filmSounds, so hush,
	 * crack, boom and wind play on after the film sounds stop.
	 */
	private void ears(class_3414 event, float volume, float pitch) {
		class_1113 sound = new StretchedSound(speed, event.method_14833(), class_3419.field_15248,
				Math.min(1f, volume), pitch, class_1113.method_43221(), false, 0,
				class_1113.class_1114.field_5478, 0, 0, 0, true);
		class_310.method_1551().method_1483().method_4873(sound);
	}

	/** Film sounds, stopped when the film ends early, at ENTRY or on removal. */
	private final List<class_1113> filmSounds = new ArrayList<>();
	/**
	 * Set once the film has been seen, so that leaving the film early can be told apart from never
	 * being in it.
	 */
	private boolean filmed;
	/**
	 * Tick the boom was heard, or -1 before that; the boom plays once, and screen and silencing
	 * test this value.
	 */
	private int boomed = -1;
	/** Boom delay after impact in the film. */
	static final int FILM_BOOM = 19;
	/** Length of one drawing in the stepped impact sequences, in seconds. */
	private static final float DRAWING = 1f / 12f;

	private void stopFilmSounds() {
		for (class_1113 sound : filmSounds) {
			// Stops every tracked sound and then empties the list, so a second call does nothing.
			class_310.method_1551().method_1483().method_4870(sound);
		}
		filmSounds.clear();
	}

	@Override
	protected void onRemoved() {
		// Without this, film sounds would keep playing after the effect is removed.
		stopFilmSounds();
	}

	/** Surface point at x, z; falls back to the target height where there is no ground. */
	private class_243 ground(class_638 level, double x, double z) {
		// Surface height from the level's heightmap at the floored block column.
		int y = level.method_8624(class_2902.class_2903.field_13203, class_3532.method_15357(x),
				class_3532.method_15357(z));
		// A height at or below level.method_31607() counts as no ground, and the target height is
		// used instead.
		return new class_243(x, y <= level.method_31607() ? target.field_1351 : y, z);
	}

	@Override
	protected void onTick(class_310 minecraft, class_638 level, int t) {
		boolean film = inFilm();
		filmed |= film;
		// If the film ends before ENTRY, its tracked sounds are cut at once instead of waiting for
		// ENTRY.
		if (filmed && !film && !filmSounds.isEmpty() && t < ENTRY) stopFilmSounds();

		class_243 caster = casterPos(level);
		class_243 camera = FxManager.camera();
		// Non-film sounds play at the strike edge toward the camera, so the whole zone sounds
		// close rather than just its centre.
		class_243 ear = edgeToward(camera);
		double far = Math.hypot(camera.field_1352 - target.field_1352, camera.field_1350 - target.field_1350);

		// Arm, press and mark.
		if (t == 0) {
			// The caster asks for the cutscene textures at tick 0, ahead of the space pass that
			// samples them.
			if (mine) GungnirPath.SAMPLERS.values().forEach(FxTextures::request);
			sound(ModSounds.STAR_ARM, caster, 0.8f, film);
		}
		if (t == PRESS) sound(ModSounds.STAR_PRESS, caster, 0.9f, film);
		if (t == MARK) {
			// In the film the mark sounds at the centre; outside it, at the edge point nearest the
			// listener.
			sound(ModSounds.GUNGNIR_MARK, film ? target : ear, 1.0f, film);
			// 50 dust bursts at the mark; every third one uses a pale tint and the rest ember.
			for (int i = 0; i < 50; i++) {
				particle(level, dust(i % 3 == 0 ? 0xFFD2B0 : EMBER, 1.0f),
						target.method_1031(0, 0.2, 0),
						gauss(0.3), 0.1 + random.method_43058() * 0.5, gauss(0.3));
			}
		}

		// Countdown outside the film; the film plays its own sounds.
		if (t == COUNTDOWN && !film) sound(ModSounds.GUNGNIR_COUNTDOWN, ear, 1.0f, false);
		if (film) {
			// Film-only sounds on the cutscene's own timeline; each is tracked and cut at ENTRY at
			// the latest.
			if (t == 44) sound(ModSounds.GUNGNIR_ASCENT, target, 1.0f, true);
			if (t == 124) sound(ModSounds.GUNGNIR_RING, target, 1.0f, true);
			if (t == 146) sound(ModSounds.GUNGNIR_LOAD, target, 1.0f, true);
			if (t == 168) sound(ModSounds.GUNGNIR_SPIN, target, 1.0f, true);
			if (t == 247) sound(ModSounds.GUNGNIR_RELEASE, target, 1.0f, true);
			if (t == 256) sound(ModSounds.GUNGNIR_FLIGHT, target, 1.0f, true);
		}

		// Embers rising from the target until impact.
		if (t >= MARK && t < IMPACT) {
			for (int i = 0; i < 3; i++) {
				particle(level, dust(i == 0 ? 0xFFE2C8 : EMBER, 0.6f + random.method_43057() * 0.5f),
						target.method_1031(gauss(0.25), 0.1, gauss(0.25)),
						gauss(0.08), 0.05 + random.method_43058() * 0.25, gauss(0.08));
			}
		}

		// Silence before impact.
		if (t == ENTRY) {
			// Silence starts at ENTRY: every film sound stops and only the hush plays, its volume
			// falling with distance; at 1000 blocks it is 1.2 - 0.5 = 0.7, clamped to 0.3 through
			// 1, and beyond 2000 blocks it is skipped outside the film.
			stopFilmSounds();
			if (film || far < 2000) ears(ModSounds.GUNGNIR_HUSH, film ? 1.0f : (float) class_3532.method_15350(1.2 - far / 2000.0, 0.3, 1.0));
		}
		if (t == IMPACT - 2) {
			// Punch a hole in the clouds over the strike.
			CloudHoles.hole(target, level.method_8510(), 2L,
					R * 1.6, seedF);
		}
		// Dust lifting off the ground across the zone before impact.
		if (t > ENTRY - 8 && t < IMPACT) {
			// Dust grows quadratically toward impact: at tick 283, k = 1/40 and no particle
			// spawns; at tick 321, k = 39/40 and 26 * 0.95 gives 24 particles.
			float k = ((t - IMPACT) + 40) / 40f;
			for (int i = 0; i < (int) (26 * k * k); i++) {
				double a = random.method_43058() * Math.PI * 2;
				// Taking the square root of the random value spreads points evenly over the disc
				// area instead of bunching them at the centre.
				double r = Math.sqrt(random.method_43058()) * R;
				class_243 at = ground(level, target.field_1352 + Math.cos(a) * r, target.field_1350 + Math.sin(a) * r);
				particle(level, dust(0xB8A8A0, 1.4f),
						at.method_1031(0, 0.4, 0),
						0, 0.2 + random.method_43058() * 0.4, 0);
			}
		}
		if (t == IMPACT) {
			// The crack plays at impact itself; the boom waits for its travel time below.
			if (film || far < 2000) ears(ModSounds.GUNGNIR_CRACK, film ? 1.0f : 0.8f);
			// Impact burst.
			for (int i = 0; i < 300; i++) {
				double a = random.method_43058() * Math.PI * 2;
				double up = 1.0 + random.method_43058() * 4.0;
				double out = 0.5 + random.method_43058() * 2.0;
				particle(level, dust(i % 3 == 0 ? 0xFFF0E0 : i % 3 == 1 ? EMBER_HOT : EMBER, 2.0f + random.method_43057() * 2.0f),
						target.method_1031(gauss(3.0), random.method_43058() * 8.0, gauss(3.0)),
						Math.cos(a) * out, up, Math.sin(a) * out);
			}
		}
		// Debris ring along the expanding shockwave front.
		if (t >= IMPACT && t < IMPACT + 56) ringTick(level, t);

		// The boom reaches the listener after its travel time; in the film FILM_BOOM ticks after impact.
		double boomAt = film ? IMPACT + FILM_BOOM : boomTick(far);
		// Listeners 4000 blocks or more away never get the boom, so boomed stays -1 for them.
		if (boomed < 0 && t >= IMPACT && (t >= boomAt) && far < 4000) {
			boomed = t;
			// Loudness falls with distance: at 800 blocks it is 1.3 - 0.5 = 0.8, with a floor of
			// 0.35; it scales the camera shake too.
			float loud = (float) class_3532.method_15350(1.3 - far / 1600.0, 0.35, 1.0);
			ears(ModSounds.GUNGNIR_BOOM, film ? 1.0f : loud);
			FxManager.shake(camera, 2.4f * loud, 4000);
		}
		// Wind follows the boom by two ticks and fades faster with distance (0 volume at 1080
		// blocks before its 0.2 floor).
		if (boomed >= 0 && t == boomed + 2) {
			ears(ModSounds.GUNGNIR_WIND, film ? 1.0f : (float) class_3532.method_15350(1.2 - far / 900.0, 0.2, 1.0));
		}

		// Spire hum, started once.
		if (t == HUM) {
			// The hum plays at the spire, at the camera's height clamped between the target and
			// 300 blocks above it.
			class_243 spire = new class_243(target.field_1352,
					Math.min(Math.max(camera.field_1351, target.field_1351), target.field_1351 + 300), target.field_1350);
			sound(ModSounds.GUNGNIR_HUM, film ? target : spire, film ? 1.0f : 0.9f, film);
		}

		// Aftermath particles.
		if (t > IMPACT && t < IMPACT + 800) afterTick(level, t);
	}

	/** Drawing frames of the silent impact sequence. */
	private static final int[] SILENT = {17, 20, 15, 18, 19, 20, 16, 0, 18, 17, 20, 6, 15, 19};
	/** Drawing frames of the boom sequence. */
	private static final int[] RINGING = {20, 16, 18, 20, 15, 19, 17, 20, 1, 18, 15};

	static final int RELEASE_LEAD = 5;

	/**
	 * Called each tick from impact while the front is within 1.4 R, so the debris sits on the
	 * moving front.
	 */
	private void ringTick(class_638 level, int t) {
		double front = front(t);
		if (front > R * 1.4) return;
		class_243 cam = FxManager.camera();
		double toward = Math.atan2(cam.field_1350 - target.field_1350, cam.field_1352 - target.field_1352);
		// The impact tick spawns 60 particles and later ticks 90.
		int count = t == IMPACT ? 60 : 90;
		for (int i = 0; i < count; i++) {
			// Two thirds of the particles face the camera, the rest cover the whole ring.
			double a = (i % 3 == 0) ? random.method_43058() * Math.PI * 2
					: toward + gauss(0.5);
			// Radius is jittered to 0.96 to 1.02 of the front so the ring reads as a band.
			double r = front * (0.96 + random.method_43058() * 0.06);
			class_243 at = ground(level, target.field_1352 + Math.cos(a) * r, target.field_1350 + Math.sin(a) * r);
			// Samples the block half a block below the surface point to get the material for block
			// particles.
			class_2680 state = level.method_8320(class_2338.method_49637(at.field_1352, at.field_1351 - 0.5, at.field_1350));
			double out = 0.8 + random.method_43058() * 1.4;
			// On even indices, block particles of that state are thrown only when method_26215 is
			// false for it; the dust below spawns on every index.
			if (!state.method_26215() && i % 2 == 0) {
				particle(level, new class_2388(class_2398.field_11217, state),
						at.method_1031(0, 0.4, 0), Math.cos(a) * out, 0.3 + random.method_43058() * 0.9,
						Math.sin(a) * out);
			}
			particle(level, dust(random.method_43057() < 0.25f ? 0xD8C8B8 : 0x8A7E74, 2.2f + random.method_43057() * 1.6f),
					at.method_1031(0, random.method_43058() * 4.0, 0),
					Math.cos(a) * out * 0.7, 0.05 + random.method_43058() * 0.25, Math.sin(a) * out * 0.7);
		}
	}

	private void afterTick(class_638 level, int t) {
		// Fade runs from 1 just after impact to 0 at 800 ticks, scaling how many particles each
		// stage spawns.
		float fade = 1.0f - (t - IMPACT) / 800f;
		if (t < IMPACT + 120) {
			// Embers falling over the zone for the first 6 s.
			for (int i = 0; i < (int) (60 * fade); i++) {
				double a = random.method_43058() * Math.PI * 2;
				double r = Math.sqrt(random.method_43058()) * R * 0.6;
				class_243 at = new class_243(target.field_1352 + Math.cos(a) * r, target.field_1351 + 40 + random.method_43058() * 120,
						target.field_1350 + Math.sin(a) * r);
				particle(level, dust(random.method_43056() ? EMBER : EMBER_HOT, 0.6f + random.method_43057() * 0.5f),
						at, gauss(0.05), -0.2 - random.method_43058() * 0.3, gauss(0.05));
			}
		}
		// Smoke rising from the crater floor.
		for (int i = 0; i < (int) (10 * fade) + 1; i++) {
			double a = random.method_43058() * Math.PI * 2;
			// Smoke starts 2 blocks outside the spire and spans to the crater radius, with at
			// least a 1-block span if the crater is small.
			double r = spireR() + 2 + random.method_43058() * Math.max(1, craterR() - spireR() - 2);
			class_243 at = ground(level, target.field_1352 + Math.cos(a) * r, target.field_1350 + Math.sin(a) * r);
			particle(level, dust(0x5A504C, 2.6f + random.method_43057() * 1.4f),
					at.method_1031(0, 0.5, 0), gauss(0.02), 0.08 + random.method_43058() * 0.12, gauss(0.02));
		}
		// Sparks off a random face of the spire.
		if (t % 3 == 0) {
			double y = target.field_1351 + random.method_43058() * 260;
			// One of four diagonal bearings (45, 135, 225 or 315 degrees) around the block-centred
			// target, so sparks come off the spire's faces.
			double a = random.method_43048(4) * Math.PI * 0.5 + Math.PI / 4;
			double hull = spireR() - 0.2;
			class_243 at = new class_243(class_3532.method_15357(target.field_1352) + 0.5 + Math.cos(a) * hull, y,
					class_3532.method_15357(target.field_1350) + 0.5 + Math.sin(a) * hull);
			for (int i = 0; i < 6; i++) {
				particle(level, dust(i % 2 == 0 ? EMBER_HOT : EMBER, 0.5f), at,
						Math.cos(a) * 0.15 + gauss(0.05), gauss(0.05), Math.sin(a) * 0.15 + gauss(0.05));
			}
		}
	}

	// In the film the space pass covers the world; the world pass runs while it is not fully covered.

	@Override
	public void passes(Frame frame, List<PostPass> out) {
		// Film time may be NaN when no cutscene runs for this subject, and the film counts only
		// with a valid time and weight above 0.001.
		float t = ticks(frame);
		float ct = filmTime(frame.partial());
		float weight = CutsceneDirector.weight(subject);
		boolean film = !Float.isNaN(ct) && weight > 0.001f;
		float cover = film ? GungnirPath.cover(ct) * weight : 0f;
		// Between 0.001 and 0.999 cover both passes are added, world first, so the space view
		// blends over the world during transitions.
		if (cover < 0.999f) worldPass(frame, out, t);
		if (cover > 0.001f) {
			float seed = seedF;
			// ct and seed are captured, so the pass lambdas use the values of this frame.
			out.add(new PostPass("gungnir_space", u -> {
				GungnirPath.SAMPLERS.forEach(u::texture);
				GungnirPath.spaceUniforms(ct, cover, seed, sink(u));
			}));
			if (GungnirPath.mech(ct)) {
				out.add(new PostPass("gungnir_mech", u -> GungnirPath.mechUniforms(ct, seed, sink(u))));
			}
		}
	}

	/** Uniform-name sink for the timeline module (one call per vecN). */
	private static BiConsumer<String, float[]> sink(Uniforms u) {
		// One array from the timeline maps to f1 through f4 by length; any other length goes to
		// vec4s.
		return (name, v) -> {
			switch (v.length) {
				case 1 -> u.f1(name, v[0]);
				case 2 -> u.f2(name, v[0], v[1]);
				case 3 -> u.f3(name, v[0], v[1], v[2]);
				case 4 -> u.f4(name, v[0], v[1], v[2], v[3]);
				default -> u.vec4s(name, v);
			}
		};
	}

	private void worldPass(Frame frame, List<PostPass> out, float t) {
		// Outside ticks 8 to 1222 no world pass is added.
		if (t < 8 || t > 1222) return;
		class_638 level = frame.minecraft().field_1687;

		// Timeline → uniform scalars.
		float mark = window(t, MARK, MARK + 1.5f, ENTRY + 10, IMPACT - 4);
		// Example: at tick 311 incoming is (311 - 300) / 22 = 0.5, climbing from 0 to 1 over the
		// last 22 ticks.
		float incoming = t >= ENTRY + 10 && t < IMPACT ? (t - (ENTRY + 10)) / INCOMING : 0f;
		// Seconds since impact, or -1 before it.
		float since = t >= IMPACT ? (t - IMPACT) / 20f : -1f;
		float front = (float) front(t);
		float dust = window(t, IMPACT + 1, IMPACT + 6, 522, 642);
		float reticle = window(t, MARK, MARK + 12, ENTRY + 2, ENTRY + 10);
		float pulses = (float) pulsePhase(t);
		// Heat rises over 3 ticks after impact and then decays slowly with a 700-tick time
		// constant.
		float heat = t < IMPACT ? 0f : (float) Math.exp(-(t - IMPACT) / 700.0) * smooth((t - IMPACT) / 3f);
		float spire = t < IMPACT + 3 ? 0f : window(t, IMPACT + 3, IMPACT + 30, 1142, 1222);
		float trail = t < IMPACT ? 0f : smooth((t - IMPACT) / 4f) * (float) Math.exp(-(t - IMPACT) / 160.0);
		float haze = window(t, IMPACT + 2, IMPACT + 20, 822, 1122);
		float telemetry = t < IMPACT ? 0f : window(t, IMPACT, IMPACT + 0.5f, 1142, 1222);
		float shells = t < IMPACT ? 0f : window(t, IMPACT, IMPACT + 0.5f, 392, 432);
		float schematic = t < IMPACT ? 0f : window(t, IMPACT + 0.4f, IMPACT + 1.6f, 338, 352);

		class_243 targetRel = frame.rel(target);
		double camY = frame.camera().field_1351;
		// Heights are sent relative to the camera; without a level the top falls back to 320.
		float top = (float) ((level == null ? 320 : level.method_31600() - 1) - camY);
		// The crater floor lies one block under the floored target height, lowered by the crater
		// depth times scale.
		float bottom = (float) (class_3532.method_15357(target.field_1351) - 1
				- Gungnir.CRATER_DEPTH * scale - camY);
		float seconds = t / 20f;
		float seed = seedF;
		// Scalars are packed into vec4 groups P0 to P5; the third slot of P3 is always 0 and the
		// fourth of P4 is always 1.
		out.add(new PostPass("gungnir_world", u -> {
			u.v3("Target", targetRel);
			u.f4("P0", seconds, seed, mark, incoming);
			u.f4("P1", since, front, R, dust);
			u.f4("P2", reticle, pulses, (float) targetRel.field_1351, heat);
			u.f4("P3", spire, trail, 0f, haze);
			u.f4("P4", top, bottom, (float) spireR(), 1f);
			u.f4("P5", telemetry, shells, schematic, (float) scale);
		}));
	}

	/** Countdown pulse phase: accelerates from tick 29 until ENTRY, then holds its rate. */
	static double pulsePhase(double t) {
		// Example: the phase is 0 before tick 29; s stops at 261 / 20 = 13.05 s, equal to span, so
		// k reaches 1 at ENTRY; the rate 0.6 + 3.4 k squared rises from 0.6 to 4 per second, and
		// past ENTRY the phase stays at 7.83 + 14.79 = 22.62.
		if (t < COUNTDOWN) return 0;
		double span = 13.05, s = Math.min(t - COUNTDOWN, 261.0) / 20.0;
		double k = s / span;
		return 0.6 * s + 3.4 * span * k * k * k / 3.0;
	}

	static float smooth(float x) {
		// Clamped smoothstep: 0 maps to 0, 0.5 to 0.5, 1 to 1, and inputs outside are held at the
		// ends.
		x = class_3532.method_15363(x, 0, 1);
		return x * x * (3 - 2 * x);
	}

	@Override
	public void screen(Frame frame, ScreenFx screen) {
		float t = ticks(frame);
		float ct = filmTime(frame.partial());
		float weight = CutsceneDirector.weight(subject);
		boolean film = !Float.isNaN(ct) && weight > 0.001f;
		// The film grade comes first; once the space view covers more than half, the jolts below
		// are skipped.
		if (film) filmScreen(screen, ct, weight);
		// Procedural camera jolts only over the in-world view; the film owns its optics.
		if (film && GungnirPath.cover(ct) > 0.5f) return;
		// Effects fade with the camera's distance from the strike edge.
		double wall = frame.camera().method_1022(edgeToward(frame.camera()));
		// Example: a camera 600 blocks from the edge point gets near = 1 - 0.5 = 0.5; near never
		// falls below 0.2, and in the film it is 1.
		float near = film ? 1f : (float) class_3532.method_15350(1.0 - wall / 1200.0, 0.2, 1.0);
		// Rising pressure in the last ticks before impact.
		if (t > ENTRY + 10 && t < IMPACT) {
			// Pressure builds over the last 22 ticks, with aberration and zoom blur rising as the
			// square and cube of k.
			float k = smooth((t - IMPACT + 22) / 22f);
			screen.addVignette(0x0A0200, k * 0.55f * near);
			screen.aberration = Math.max(screen.aberration, k * k * 0.35f * near);
			screen.zoomBlur = Math.max(screen.zoomBlur, k * k * k * 0.25f * near);
		}
		float since = (t - IMPACT) / 20f;
		if (since >= 0 && since < 6) {
			// Starting 0.05 s (one tick) after impact makes the sequence start one tick late.
			float burst = since - 0.05f; // 1 tick reaction
			if (burst >= 0 && burst < SILENT.length * DRAWING) {
				impactSequence(screen, burst, target.method_1031(0, 10, 0), near, DRAWING, SILENT);
				// 12 fps stepping, alternating zoom blur and aberration per drawing.
				int drawing = (int) (burst / DRAWING);
				float into = burst / DRAWING - drawing;
				// Any lower step rate another effect has set is kept; otherwise frames step at 12
				// fps.
				screen.stepFps = screen.stepFps > 0 ? Math.min(screen.stepFps, 12) : 12;
				// Even drawings get zoom blur and odd ones aberration, each fading within the
				// drawing as into goes to 1.
				if (drawing % 2 == 0) {
					screen.zoomBlur = Math.max(screen.zoomBlur, (1f - into) * 0.9f * near);
				} else {
					screen.aberration = Math.max(screen.aberration, (1f - into) * 1.4f * near);
				}
			}
			screen.zoomBlur = Math.max(screen.zoomBlur, window(since, 0, 0.02f, 0.4f, 1.4f) * 0.7f * near);
			screen.aberration = Math.max(screen.aberration, window(since, 0, 0.02f, 0.5f, 2f) * 1f * near);
			screen.bloom = Math.max(screen.bloom, 1.2f * window(since, 0, 0.1f, 2f, 5f));
			screen.bloomRadius = Math.max(screen.bloomRadius, 1f + 1.2f * window(since, 0, 0.1f, 1f, 3f));
			// Until the boom arrives the world holds still.
			if (boomed < 0 && since > SILENT.length * DRAWING) {
				stoppedWorld(screen, window(since, 0.9f, 1.1f, 6f, 6f) * 0.6f * near, 0f);
			}
		}
		// After the boom: a ringing sequence, then shake and dust.
		if (boomed >= 0) {
			// Seconds since the boom; the ringing sequence (11 drawings, about 0.92 s) runs first,
			// then shake and dust for up to 8 s.
			float b = (t - boomed) / 20f;
			if (b >= 0 && b < 8) {
				float loud = film ? 1f : near;
				if (b < RINGING.length * DRAWING) {
					impactSequence(screen, b, target.method_1031(0, 10, 0), loud, DRAWING, RINGING);
					screen.stepFps = screen.stepFps > 0 ? Math.min(screen.stepFps, 12) : 12;
					int drawing = (int) (b / DRAWING);
					screen.zoomBlur = Math.max(screen.zoomBlur, drawing % 2 == 0 ? 1f * loud : 0.3f * loud);
				}
				screen.shake = Math.max(screen.shake, window(b, 0, 0.02f, 0.8f, 3.5f) * 2.4f * loud);
				screen.aberration = Math.max(screen.aberration, window(b, 0, 0.02f, 0.3f, 1.6f) * 1.3f * loud);
				screen.zoomBlur = Math.max(screen.zoomBlur, window(b, 0, 0.02f, 0.2f, 0.9f) * 0.6f * loud);
				float dust = window(b, 0.2f, 1f, 4f, 8f);
				screen.addVignette(0x2A1A10, dust * 0.45f * loud);
				screen.grain = Math.max(screen.grain, 0.25f * dust * loud);
			}
		}
		if (since >= 0) {
			// Lingering bloom from the heat.
			float heat = window(since, 0.5f, 3f, 20f, 40f);
			screen.bloom = Math.max(screen.bloom, 0.8f * heat);
		}
	}

	/** Screen grade along the cutscene timeline. */
	private void filmScreen(ScreenFx screen, float ct, float weight) {
		// Cover drives how synthetic the image is, and any cover at all puts bloom at 0.55 or
		// more.
		float cover = GungnirPath.cover(ct) * weight;
		screen.synthetic = Math.max(screen.synthetic, cover);
		if (cover > 0.001f) {
			screen.bloom = Math.max(screen.bloom, 0.55f);
		}
		// Flashes and aberration at film ticks 84 and 110.
		for (float jump : new float[]{84f, 110f}) {
			float k = window(ct, jump - 1, jump, jump + 1, jump + 5);
			screen.aberration = Math.max(screen.aberration, k * 0.9f);
			screen.addFlash(0xFFC9A0, k * 0.22f);
		}
		float ring = window(ct, 124, 128, 140, 146);
		screen.aberration = Math.max(screen.aberration, ring * 0.2f);
		float push = window(ct, 141, 145, 146, 147);
		screen.zoomBlur = Math.max(screen.zoomBlur, push * 0.5f);
		float lock = ct - 160;
		// A lock jolt at tick 160 decays over 12 ticks.
		if (lock >= 0 && lock < 12) {
			screen.shake = Math.max(screen.shake, (float) Math.exp(-lock * 0.5f) * 0.9f);
			screen.aberration = Math.max(screen.aberration, (float) Math.exp(-lock * 0.4f) * 0.7f);
			screen.addFlash(0xFFE6C8, (float) Math.exp(-lock * 1.2f) * 0.6f);
		}
		// Spin-up: shake and aberration rise toward the release.
		if (ct >= 168 && ct < 252) {
			// Example: at film tick 210, k = 0.5, so shake is 0.05 + 0.35 * 0.25 = 0.1375.
			float k = (ct - 168) / 84f;
			screen.shake = Math.max(screen.shake, 0.05f + 0.35f * k * k);
			screen.aberration = Math.max(screen.aberration, 0.1f + 0.6f * k * k);
			// Zoom blur is left out between ticks 202 and 226.
			boolean chase = ct < 202 || ct >= 226;
			if (chase) screen.zoomBlur = Math.max(screen.zoomBlur, 0.55f * k * k);
			// A jolt and flash on each lap.
			for (int i = 1; i < 7; i++) {
				float at = (float) GungnirPath.lapTime(i);
				float lap = window(ct, at - 0.5f, at, at + 0.5f, at + 3f);
				screen.shake = Math.max(screen.shake, lap * (0.3f + 0.1f * i));
				screen.aberration = Math.max(screen.aberration, lap * 0.8f);
				screen.addFlash(0xFFD8B0, lap * 0.15f * i / 6f);
			}
		}
		// Release: white flash, then 10 ticks of decaying shake.
		float rel = ct - 252;
		if (rel >= 0 && rel < 10) {
			// The flash holds at 3.6 for the first tick and then decays.
			screen.addFlash(0xFFFFFF, rel < 1 ? 3.6f : 3.6f * (float) Math.exp(-(rel - 1) * 1.4f));
			screen.shake = Math.max(screen.shake, (float) Math.exp(-rel * 0.45f) * 1.3f);
			screen.aberration = Math.max(screen.aberration, (float) Math.exp(-rel * 0.35f) * 1.4f);
			screen.zoomBlur = Math.max(screen.zoomBlur, (float) Math.exp(-rel * 0.5f) * 0.8f);
		}
		// Flight.
		if (ct >= 256 && ct < 290) {
			screen.zoomBlur = Math.max(screen.zoomBlur, 0.3f);
			float swing = window(ct, 262, 263, 264, 265);
			screen.aberration = Math.max(screen.aberration, swing * 0.9f);
			screen.zoomBlur = Math.max(screen.zoomBlur, swing * 0.5f);
			float belt = window(ct, 266, 268, 275, 277);
			screen.shake = Math.max(screen.shake, belt * 0.4f);
			float moon = window(ct, 284, 285, 285.5f, 287);
			screen.shake = Math.max(screen.shake, moon * 0.5f);
			screen.aberration = Math.max(screen.aberration, moon * 0.6f);
		}
		if (ct >= 288 && ct < 300) {
			// Ramps from 0 at tick 288 to full at tick 294 and holds to 300.
			float k = smooth((ct - 290 + 2) / 6f);
			screen.shake = Math.max(screen.shake, k * 0.8f);
			screen.aberration = Math.max(screen.aberration, k * 0.8f);
			screen.addVignette(0x4A1400, k * 0.4f);
			screen.grain = Math.max(screen.grain, k * 0.3f);
			screen.bloom = Math.max(screen.bloom, 0.9f * k);
		}
		// A last white flash around tick 300.
		float back = window(ct, 300, 300.2f, 300.6f, 303);
		screen.addFlash(0xFFFFFF, back * 1.4f);
	}

	/** Casting arm pose: raised through the strike, lowered after it. */
	@Override
	CasterPose casterPose(float partial) {
		float t = time(partial);
		// Pairs of tick and arm angle, blended with smooth easing between neighbours; past the
		// last key the final value holds.
		float[][] keys = {{0, -0.35f}, {4, -1.4f}, {9, -1.4f}, {16, -2.6f}, {60, -2.6f}, {80, -1.3f},
				{402, -1.3f}, {432, -0.35f}};
		float x = keys[keys.length - 1][1];
		for (int i = 0; i < keys.length - 1; i++) {
			if (t >= keys[i][0] && t < keys[i + 1][0]) {
				float k = smooth((t - keys[i][0]) / (keys[i + 1][0] - keys[i][0]));
				x = class_3532.method_16439(k, keys[i][1], keys[i + 1][1]);
				break;
			}
		}
		// The pose weight fades in over 3 ticks and out between ticks 428 and 436.
		return CasterPose.right(x, -0.12f, 0).withWeight(window(t, 0, 3, 428, 436));
	}

	@Override
	boolean silencing(class_243 camera) {
		// Silence holds from ENTRY until the boom or tick 522, within 2000 blocks horizontally.
		return age >= ENTRY && boomed < 0 && age < ENTRY + 232
				&& Math.hypot(camera.field_1352 - target.field_1352, camera.field_1350 - target.field_1350) < 2000;
	}

	@Override
	public void hud(class_332 graphics, Frame frame) {
		float t = ticks(frame);
		class_310 minecraft = frame.minecraft();
		// The warning shows only between the mark and impact.
		if (minecraft.field_1724 == null || t < MARK || t >= IMPACT) return;
		class_243 me = minecraft.field_1724.method_19538();
		double d = Math.hypot(me.field_1352 - target.field_1352, me.field_1350 - target.field_1350);
		// Players more than 150 blocks outside the strike radius see no warning.
		if (d > R + 150) return;
		class_327 font = minecraft.field_1772;
		int top =  0;
		int w = Overlay.width(graphics);
		// From ENTRY: a blinking BRACE warning.
		if (t >= ENTRY) {
			// Alpha switches between 255 and 120 every two ticks.
			boolean blink = ((int) (t / 2.0f)) % 2 == 0;
			StarHud.bracketed(graphics, font, "BRACE", w / 2, 26 + top, (blink ? 255 : 120) << 24 | EMBER, 1.5f);
			return;
		}
		// Before that: a pulsing warning with the countdown.
		float blink = (float) pulsePhase(t) % 1f;
		// Alpha follows the countdown pulse, from 255 at the start of each pulse toward about 140
		// at its end.
		int a = (int) (255 * (0.55f + 0.45f * (1f - blink)));
		String title = d < R ? "INSIDE THE STRIKE ZONE" : "KINETIC STRIKE INBOUND";
		// Time left is divided by speed; example at tick 122 with speed 1 gives (322 - 122) / 20 =
		// 10 s, shown as T-10.00, and 5.5 s shows as T-05.50.
		String clock = String.format(Locale.ROOT, "T-%05.2f", Math.max(0f, (IMPACT - t) / 20f / speed));
		StarHud.bracketed(graphics, font, title, w / 2, 26 + top, (a << 24) | EMBER, 1.5f);
		StarHud.centered(graphics, font, clock, w / 2, 44 + top, 0xFFFFFFFF, 1.25f);
	}

	/** Cutscene HUD. */
	public void filmHud(class_332 graphics, Frame frame) {
		// NaN film time means no cutscene for this subject, so nothing is drawn.
		float ct = filmTime(frame.partial());
		if (Float.isNaN(ct)) return;
		GungnirHud.render(graphics, frame, this, ct, CutsceneDirector.weight(subject));
	}

	/**
	 * Tick of the boom, or -1 before it.
	 */
	int boomed() { return boomed; }
}
