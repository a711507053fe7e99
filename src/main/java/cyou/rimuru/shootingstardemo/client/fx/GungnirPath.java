package cyou.rimuru.shootingstardemo.client.fx;

import cyou.rimuru.shootingstardemo.client.fx.StarPath.Cam;
import cyou.rimuru.shootingstardemo.client.fx.StarPath.V;

import java.util.Map;
import java.util.function.BiConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Planned camera path and shader inputs for the Gungnir film: the climb, the ring launcher
 * beside Jupiter, the spin-up and release, and the spear's flight home past the Moon. A pure
 * function of the cutscene time {@code ct} (ticks). Positions are in AU from the Sun, in
 * {@link StarPath}'s scene.
 */
@Environment(EnvType.CLIENT)
public final class GungnirPath {
	private GungnirPath() {}

	// ── Timeline (ticks), cut on the same marks as GungnirCutscenes and GungnirFx. ──
	/** The space view dissolves in as the world camera ends its rise, and is gone at BACK. */
	static final float SPACE = 62f, HOLD = 66f, BACK = 300f;
	/** Jump cuts: out to the Earth and Moon, then to the ring. */
	static final float ORBIT = 84f, RING = 110f;
	static final float GLOW = 124f, PUSH = 141f, LOAD = 146f, LOCK = 160f;
	/** The spin runs [SPIN, RELEASE); WIDE to CHASE is the one shot that does not ride the spear. */
	static final float SPIN = 168f, WIDE = 202f, CHASE = 226f, RELEASE = 252f;
	/** The spear passes Jupiter at SWING and the Moon at MOON, then meets the air at ENTRY. */
	static final float SWING = 264f, MOON = 285.5f, ENTRY = 288f;
	/** Turns round the ring by RELEASE: six laps, and a quarter more to face the way out. */
	static final double LAPS = 6.25;

	/** Sampler name to texture id for gungnir_space. */
	static final Map<String, String> SAMPLERS = Map.of(
			"MilkyWay", StarPath.SAMPLERS.get("MilkyWay"),
			"EarthDay", StarPath.SAMPLERS.get("EarthDay"));

	// ── The launcher. ──
	static final double RING_KM = 1800.0, SPEAR_KM = 2.0;
	static final double RING_AU = RING_KM / StarPath.KM_AU;
	static final V JUPITER = StarPath.PLANET_S[3];
	static final double RJ_AU = (Double) StarPath.PLANETS[3][2] / StarPath.KM_AU;
	/** Away from Earth through Jupiter, and across that line in the ecliptic. */
	static final V AWAY = JUPITER.sub(StarPath.EARTH_S).norm();
	static final V SIDE = StarPath.ECLIPTIC_N.cross(AWAY).norm();
	/** The ring stands 26 Jupiter radii off the planet, on its far side from Earth. */
	static final V RING_S = JUPITER.add(SIDE.mul(24.0 * RJ_AU)).add(AWAY.mul(9.0 * RJ_AU))
			.add(StarPath.ECLIPTIC_N.mul(4.0 * RJ_AU));
	static final V RING_AXIS = StarPath.ECLIPTIC_N.mul(0.92).add(AWAY.mul(0.39)).norm();
	/**
	 * The spear swings past Jupiter's Earth-facing side, 1.8 radii from its centre, on the ring's
	 * side of the planet so that the straight run in from the ring clears it.
	 */
	static final V SWING_S = JUPITER.add(SIDE.mul(1.3 * RJ_AU)).add(AWAY.mul(-1.3 * RJ_AU));
	/**
	 * Angle 0 of the ring (the loading bay) faces away from the swing point, so at LAPS turns,
	 * a quarter past the bay, the spear is heading straight for it.
	 */
	static final V RING_REF = flatten(SWING_S.sub(RING_S)).mul(-1.0);
	static final V RING_T = RING_AXIS.cross(RING_REF);
	/** It passes 1.4 Earth radii over the Moon, then comes down on the site. */
	static final V MOON_S = StarPath.EARTH_S.add(StarPath.MOON_E.add(StarPath.ECLIPTIC_N.mul(1.4)).mul(StarPath.ER_AU));
	static final V SITE_S = StarPath.EARTH_S.add(StarPath.L.mul(StarPath.ER_AU));

	private static V flatten(V v) {
		return v.sub(RING_AXIS.mul(v.dot(RING_AXIS))).norm();
	}

	/** A point on the ring at angle {@code a}, {@code out} ring radii from its centre. */
	static V ring(double a, double out) {
		return RING_S.add(RING_REF.mul(Math.cos(a) * out * RING_AU)).add(RING_T.mul(Math.sin(a) * out * RING_AU));
	}

	/** The ring's direction of travel at angle {@code a}. */
	static V tangent(double a) {
		return RING_T.mul(Math.cos(a)).sub(RING_REF.mul(Math.sin(a)));
	}

	/** 0 before GLOW, the ring fully lit by 132, dark again 18 ticks after release. */
	static float glow(float ct) {
		return StarPath.window(ct, GLOW, GLOW + 8f, RELEASE, RELEASE + 18f);
	}

	/** The spear sliding into the bay, 0 to 1 over LOAD to LOCK. */
	static float load(float ct) {
		return StarPath.smoothF((ct - LOAD) / (LOCK - LOAD));
	}

	/** Angle of the spear round the ring: steady angular acceleration from SPIN to RELEASE. */
	static double angle(float ct) {
		double u = StarPath.clampF((ct - SPIN) / (RELEASE - SPIN), 0f, 1f);
		return 2.0 * Math.PI * LAPS * u * u;
	}

	/** Film tick at which the spear completes lap {@code i}: the inverse of angle(). Lap 6 lands at 250.3. */
	static double lapTime(int i) {
		return SPIN + (RELEASE - SPIN) * Math.sqrt(i / LAPS);
	}

	/** 0 before SPACE and from BACK on; rises over the 4 ticks to HOLD. */
	static float cover(float ct) {
		if (ct < SPACE || ct >= BACK) return 0f;
		return StarPath.clampF((ct - SPACE) / (HOLD - SPACE), 0f, 1f);
	}

	/** The launcher pass runs from the cut to the ring until the film returns to the world. */
	static boolean mech(float ct) {
		return ct >= RING && ct < BACK;
	}

	/** Fraction of the way still to go to the swing point, after release. */
	static final double[] OUT_T = {252.0, 254.0, 260.0, 264.0};
	static final double[] OUT_LEFT = {StarPath.log(1.0), StarPath.log(0.93), StarPath.log(0.15), StarPath.log(1e-04)};
	/** AU still to go to the Moon: the asteroid belt (2.2–3.3 AU from the Sun) passes over 266–277. */
	static final double[] HOME_T = {264.0, 266.0, 277.0, 282.0, 285.5};
	static final double[] HOME_LEFT = {StarPath.log(SWING_S.sub(MOON_S).len()), StarPath.log(2.3), StarPath.log(1.2),
			StarPath.log(0.05), StarPath.log(2e-06)};
	/** Earth radii still to go to the site: into the air at ENTRY, 9 km up at BACK, where the world's fall shot takes it. */
	static final double[] DOWN_T = {285.5, 288.0, 294.0, 300.0};
	static final double[] DOWN_LEFT = {StarPath.log(MOON_S.sub(SITE_S).len() / StarPath.ER_AU), StarPath.log(0.3),
			StarPath.log(0.02), StarPath.log(0.0014)};

	/** {@code left} short of {@code to}, on the line from {@code from}. */
	private static V toward(V from, V to, double left) {
		return to.add(from.sub(to).norm().mul(left));
	}

	/** The spear's position. */
	static V spear(float ct) {
		if (ct < SPIN) {
			// Slides in along the ring's track until it sits in the bay
			return ring(0.0, 1.0).sub(tangent(0.0).mul((1.0 - load(ct)) * SPEAR_KM * 6.0 / StarPath.KM_AU));
		}
		if (ct < RELEASE) return ring(angle(ct), 1.0);
		V out = ring(angle(RELEASE), 1.0);
		if (ct < SWING) {
			return toward(out, SWING_S, out.sub(SWING_S).len() * Math.pow(10.0, StarPath.pchip(ct, OUT_T, OUT_LEFT)));
		}
		if (ct < MOON) return toward(SWING_S, MOON_S, Math.pow(10.0, StarPath.pchip(ct, HOME_T, HOME_LEFT)));
		return toward(MOON_S, SITE_S, Math.pow(10.0, StarPath.pchip(ct, DOWN_T, DOWN_LEFT)) * StarPath.ER_AU);
	}

	/** The spear's heading; it turns through the swing and again at the Moon. */
	static V heading(float ct) {
		if (ct < RELEASE) return tangent(ct < SPIN ? 0.0 : angle(ct));
		V out = SWING_S.sub(ring(angle(RELEASE), 1.0)).norm();
		V home = MOON_S.sub(SWING_S).norm();
		V down = SITE_S.sub(MOON_S).norm();
		return StarPath.slerp(StarPath.slerp(out, home, SevenStarsPath.k(ct, 262.0, 265.0)), down,
				SevenStarsPath.k(ct, 284.5, 286.5));
	}

	/** Whether the shot is by Earth (the climb, the Earth and Moon, the way in), where the Earth shading applies. */
	static boolean earthView(float ct) {
		return ct < RING || ct >= MOON;
	}

	/** Height above the site in Earth radii over the climb: 327 m as the dissolve starts, 1600 km at the cut. */
	static final double[] CLIMB_T = {62.0, 66.0, 72.0, 78.0, 84.0};
	static final double[] CLIMB_H = {StarPath.log(5.1e-05), StarPath.log(7.6e-05), StarPath.log(0.0015),
			StarPath.log(0.03), StarPath.log(0.25)};

	/** The film camera, in AU from the Sun. */
	static Cam camera(float ct) {
		V earth = StarPath.EARTH_S;
		V n = StarPath.ECLIPTIC_N;
		if (ct < ORBIT) {
			// Climb above the site, the look lifting from the sky towards Jupiter's side of it
			double h = Math.pow(10.0, StarPath.pchip(ct, CLIMB_T, CLIMB_H));
			V pos = StarPath.L.mul(1.0 + h).add(StarPath.ASIDE.mul(h * 0.2));
			V sky = StarPath.L.mul(4.0).add(StarPath.ASIDE).norm();
			V dir = StarPath.slerp(sky, StarPath.L.add(AWAY).norm(), SevenStarsPath.k(ct, HOLD, ORBIT));
			return StarPath.shot(1, earth.add(pos.mul(StarPath.ER_AU)), earth.add(pos.add(dir).mul(StarPath.ER_AU)),
					StarPath.NU, StarPath.lerp(72.0, 60.0, SevenStarsPath.k(ct, SPACE, ORBIT)));
		}
		if (ct < RING) {
			// Earth and Moon together, from well off the line between them
			V look = StarPath.MOON_E.mul(0.3);
			V off = StarPath.MOON_E.cross(n).norm().mul(0.8).add(n.mul(0.35)).norm();
			V pos = look.add(off.mul(StarPath.lerp(110.0, 95.0, SevenStarsPath.k(ct, ORBIT, RING))));
			return StarPath.shot(1, earth.add(pos.mul(StarPath.ER_AU)), earth.add(look.mul(StarPath.ER_AU)), n, 50.0);
		}
		if (ct < SPIN) {
			// A slow wide orbit of the ring, then the push in onto the loading bay
			double a = StarPath.lerp(-0.5, 0.1, SevenStarsPath.k(ct, RING, PUSH));
			V wide = RING_S.add(RING_REF.mul(Math.cos(a) * 3.2 * RING_AU)).add(RING_T.mul(Math.sin(a) * 3.2 * RING_AU))
					.add(RING_AXIS.mul(1.2 * RING_AU));
			V bay = ring(0.0, 1.0);
			// Outside the bay, above the ring's plane and behind the spear's way in, in km.
			double drift = SevenStarsPath.k(ct, PUSH + 6f, SPIN);
			V close = bay.add(RING_REF.mul(StarPath.lerp(60.0, 45.0, drift) / StarPath.KM_AU))
					.add(RING_AXIS.mul(30.0 / StarPath.KM_AU)).sub(RING_T.mul(StarPath.lerp(40.0, 25.0, drift) / StarPath.KM_AU));
			double push = SevenStarsPath.k(ct, PUSH, PUSH + 6f);
			return StarPath.shot(1, wide.lerp(close, push), RING_S.lerp(bay, push), RING_AXIS,
					StarPath.lerp(58.0, 40.0, push));
		}
		if (ct >= WIDE && ct < CHASE) {
			// The whole ring from above, the spear a streak going round
			double a = StarPath.lerp(0.8, 1.1, SevenStarsPath.k(ct, WIDE, CHASE));
			V pos = RING_S.add(RING_AXIS.mul(2.6 * RING_AU)).add(RING_REF.mul(Math.cos(a) * 1.6 * RING_AU))
					.add(RING_T.mul(Math.sin(a) * 1.6 * RING_AU));
			return StarPath.shot(1, pos, RING_S, RING_AXIS, 55.0);
		}
		if (ct < RELEASE) {
			// Riding the track just behind the spear: 12 km back in the first chase, 6 in the second
			double a = angle(ct);
			double lag = (ct < WIDE ? 12.0 : 6.0) / RING_KM;
			V pos = ring(a - lag, 1.004).add(RING_AXIS.mul(0.003 * RING_AU));
			return StarPath.shot(1, pos, spear(ct), RING_AXIS,
					ct < WIDE ? StarPath.lerp(50.0, 62.0, SevenStarsPath.k(ct, SPIN, WIDE)) : 70.0);
		}
		// Chase the spear home, further back the further it is from anything it passes
		V s = spear(ct);
		V h = heading(ct);
		double near = Math.min(s.sub(JUPITER).len() - RJ_AU,
				Math.min(s.sub(earth.add(StarPath.MOON_E.mul(StarPath.ER_AU))).len() - 0.2727 * StarPath.ER_AU,
						s.sub(earth).len() - StarPath.ER_AU));
		// Never closer than three spear lengths.
		double back = Math.max(near * 0.04, 3.0 * SPEAR_KM / StarPath.KM_AU);
		V side = h.cross(n).norm();
		V pos = s.sub(h.mul(back)).add(side.mul(back * 0.3)).add(n.mul(back * 0.12));
		return StarPath.shot(1, pos, s.add(h.mul(back * 2.0)), n,
				StarPath.lerp(64.0, 74.0, SevenStarsPath.k(ct, RELEASE, BACK)));
	}

	/** Space-shader uniforms (gungnir_space); positions are sent relative to the camera. */
	static void spaceUniforms(float ct, float cover, float seed, BiConsumer<String, float[]> out) {
		Cam c = camera(ct);
		V s = c.pos();
		V e = s.sub(StarPath.EARTH_S).mul(1.0 / StarPath.ER_AU);
		out.accept("CamFwd", c.fwd().f());
		out.accept("CamUp", c.up().f());
		out.accept("CamRight", c.right().f());
		StarPath.bodies(s, e, out);
		float travel = StarPath.window(ct, RELEASE, RELEASE + 4f, BACK - 4f, BACK);
		float heat = StarPath.smoothF((ct - ENTRY) / (BACK - ENTRY));
		// The belt is where the camera is, 2.2 to 3.3 AU from the Sun.
		float belt = StarPath.window((float) s.len(), 2.1f, 2.3f, 3.3f, 3.5f);
		float swing = StarPath.window(ct, 261f, 262.5f, 264f, 265.5f);
		out.accept("S0", new float[]{(float) Math.tan(Math.toRadians(c.fov()) * 0.5), ct / 20f, seed, cover});
		out.accept("S1", new float[]{earthView(ct) ? 1f : 0f, travel, heat, 0.2727f});
		out.accept("S2", new float[]{(float) StarPath.RSUN_AU, belt, swing, earthView(ct) ? 0f : 1f});
	}

	/** Launcher uniforms (gungnir_mech), in km from the camera. */
	static void mechUniforms(float ct, float seed, BiConsumer<String, float[]> out) {
		Cam c = camera(ct);
		out.accept("CamFwd", c.fwd().f());
		out.accept("CamUp", c.up().f());
		out.accept("CamRight", c.right().f());
		out.accept("RingRel", RING_S.sub(c.pos()).mul(StarPath.KM_AU).f());
		out.accept("RingAxis", RING_AXIS.f());
		out.accept("RingRef", RING_REF.f());
		out.accept("SpearRel", spear(ct).sub(c.pos()).mul(StarPath.KM_AU).f());
		out.accept("SpearDir", heading(ct).f());
		// The clamps kick at LOCK and settle over a few ticks.
		float lock = ct >= LOCK ? (float) Math.exp(-(ct - LOCK) * 0.4) : 0f;
		float lap = 0f;
		for (int i = 1; i < 7; i++) {
			float at = (float) lapTime(i);
			lap = Math.max(lap, StarPath.window(ct, at - 0.5f, at, at + 0.5f, at + 3f));
		}
		out.accept("M0", new float[]{(float) Math.tan(Math.toRadians(c.fov()) * 0.5), ct / 20f, seed, (float) RING_KM});
		out.accept("M1", new float[]{glow(ct), load(ct), lock,
				StarPath.clampF((ct - SPIN) / (RELEASE - SPIN), 0f, 1f)});
		out.accept("M2", new float[]{ct >= LOAD ? 1f : 0f, ct >= RELEASE ? (ct - RELEASE) / 20f : -1f,
				(float) SPEAR_KM, lap});
	}
}
