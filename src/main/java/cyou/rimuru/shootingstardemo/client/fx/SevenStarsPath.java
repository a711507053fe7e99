package cyou.rimuru.shootingstardemo.client.fx;

import cyou.rimuru.shootingstardemo.star.Dipper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Planned camera path and shader inputs for the Seven-Stars shot. Everything
 *  here is a pure function of the cast time {@code ct} (ticks) and the sky
 *  {@code turn}. */
@Environment(EnvType.CLIENT)
public final class SevenStarsPath {
    /**
     * Timeline marks in ticks; every phase test in shot() compares ct against these, so any change
     * must keep them in ascending order.
     */
    private SevenStarsPath() {}

    // ── Timeline (ticks). ──
    public static final float MARK = 9f, LOCKS = 24f, LOCK_STEP = 4f;
    public static final float ASCENT = 56f, DISSOLVE = 58f, SPACE = 70f;
    static final float LOOK_DOWN = 84f;
    public static final float SOLAR = 96f, URSA = 130f;
    /** Each array star wakes ARRAY_STEP ticks after the previous one. */
    public static final float ARRAY = 150f, ARRAY_STEP = 6f;
    /**
     * ARRAY + 7 * ARRAY_STEP = 150 + 42 = 192. The last star's visit ends exactly at this mark.
     */
    static final float ALL_AWAKE = 192f;
    /**
     * Equal to ALL_AWAKE, so the ground reform shot takes over the moment the array pass ends.
     */
    public static final float REFORM = 192f;
    /**
     * The last star fires at FIRE + 6 * FIRE_STEP = 232. That is before RETURN, so homeward()
     * keeps its key times increasing.
     */
    public static final float FIRE = 208f, FIRE_STEP = 4f, RETURN = 236f, BACK = 272f, LAND = 290f;

    // ── Units. Shot frame 0 is in Earth radii from Earth's centre, frame 1 in AU
    // from the Sun, frame 2 in light-years from the Sun. ──
    static final double AU_LY = 1.5812501680078302e-05;     // one AU in light-years
    /**
     * Only rangeKm uses this, to turn frame 2 light-years into km.
     */
    static final double KM_LY = 9.4607E12;                  // km per light-year
    static final double RSUN_LY = 7.353578487849736e-08;    // solar radius in ly

    /**
     * Radii in solar radii, indexed like the Dipper stars 0..6. Both loops assume exactly seven
     * entries here and in TINT.
     */
    static final double[] RADIUS_RSUN = {30, 3, 3, 1.4, 4.1, 2.4, 3.4};
    /** Per-star colour. */
    static final float[][] TINT = {
            {1.00f, 0.72f, 0.42f},
            {0.92f, 0.95f, 1.00f},
            {0.93f, 0.95f, 1.00f},
            {0.96f, 0.96f, 1.00f},
            {0.92f, 0.94f, 1.00f},
            {0.94f, 0.95f, 1.00f},
            {0.78f, 0.86f, 1.00f},
    };

    /** Position of star {@code i}, in light-years from the Sun. */
    static StarPath.V star(int i, double turn) {
        double[] d = Dipper.skyDir(i, turn);
        return new StarPath.V(d[0], d[1], d[2]).mul(Dipper.LY[i]);
    }

    /** Mean position of the seven stars. */
    static StarPath.V centroid(double turn) {
        StarPath.V c = StarPath.V0;
        for (int i = 0; i < Dipper.COUNT; i++) {
            c = c.add(star(i, turn));
        }
        // One seventh, the mean over the seven stars.
        return c.mul(0.14285714285714285);
    }

    /** Camera distance scale around star {@code i} during the array pass. */
    static double arrayR(int i) {
        // Radii below 2 solar radii are raised to 2. For example, 1.4 becomes 2, giving 12 solar
        // radii in light-years.
        return Math.max(RADIUS_RSUN[i], 2.0) * RSUN_LY * 6.0;
    }

    /**
     * Zero before DISSOLVE and from BACK on; rises linearly over the 12 ticks from 58 to 70, so ct
     * = 64 gives 0.5.
     */
    public static float cover(float ct) {
        // Ramps in over the dissolve and holds until the return
        if (ct >= BACK || ct < DISSOLVE) return 0f;
        return StarPath.clampF((ct - DISSOLVE) / (SPACE - DISSOLVE), 0f, 1f);
    }

    /** Brightening of array star {@code i} as it wakes. */
    static float awake(float ct, int i) {
        float e = ARRAY + i * ARRAY_STEP;
        // Star i starts waking at 150 + 6i ticks and reaches full brightness over the next 5
        // ticks. Star 6 starts at 186.
        return StarPath.smoothF((ct - e) / 5f);
    }

    /** Seconds since star {@code i} fired, or -1 before it fires. */
    static float fired(float ct, int i) {
        float t = FIRE + i * FIRE_STEP;
        // Dividing by 20 turns ticks into seconds. Star 3 fires at 220, so ct = 230 gives 0.5.
        return ct >= t ? (ct - t) / 20f : -1f;
    }

    /** Fraction of the way from star {@code i} to Earth its shot has covered;
     *  the remaining distance follows a log-scale curve through fixed keys. */
    static double homeward(float ct, int i) {
        float at = FIRE + i * FIRE_STEP;
        if (ct < at) {
            return 0.0;
        }
        // Keys must stay increasing. For star 6, at + 2 = 234 is still below 236; changing FIRE or
        // FIRE_STEP can break this.
        double[] t = {at, at + 2.0, RETURN, 256.0, BACK};
        double[] left = {StarPath.log(Dipper.LY[i]), StarPath.log(Dipper.LY[i] * 0.97), StarPath.log(20.0),
                StarPath.log(0.02), StarPath.log(1e-06)};
        // The remaining distance is 10 raised to the interpolated value: 3% gone after 2 ticks, 20
        // ly left at 236, 1e-6 ly at 272.
        return 1.0 - Math.pow(10.0, StarPath.pchip(ct, t, left)) / Dipper.LY[i];
    }

    /** Earth in light-years from the Sun. */
    static final StarPath.V EARTH_U = StarPath.EARTH_S.mul(AU_LY);

    /** Position of star {@code i}'s shot, in light-years. */
    static StarPath.V shotAt(float ct, int i, double turn) {
        StarPath.V s = star(i, turn);
        // A homeward value of 0 leaves the shot at its star; 1 puts it on Earth.
        return EARTH_U.add(s.sub(EARTH_U).mul(1.0 - homeward(ct, i)));
    }

    /** Camera state; {@code frame} selects the units of {@code pos}. */
    @Environment(EnvType.CLIENT)
    public record Shot(int frame, StarPath.V pos, StarPath.V fwd, StarPath.V up, StarPath.V right, double fov) {}

    static Shot shot(int frame, StarPath.V pos, StarPath.V look, StarPath.V upHint, double fov) {
        StarPath.V fwd = look.sub(pos).norm();
        // upHint must not be parallel to the view direction, or right has no defined direction.
        StarPath.V right = fwd.cross(upHint).norm();
        // Recomputing up as right × fwd makes the three axes orthogonal even when upHint is not.
        return new Shot(frame, pos, fwd, right.cross(fwd), right, fov);
    }

    /** Smoothed progress of {@code ct} through [a, b]. */
    static double k(float ct, double a, double b) {
        // Needs b ≠ a. Values below a or above b are passed to smooth unclamped.
        return StarPath.smooth((ct - a) / (b - a));
    }

    /**
     * Height keys from DISSOLVE to SOLAR, in Earth radii above the site: 0.002 at 58 up to 60 at
     * 96.
     */
    static final double[] CLIMB_T = {58.0, 70.0, 78.0, 84.0, 90.0, 96.0};
    static final double[] CLIMB_H = {StarPath.log(0.002), StarPath.log(0.02), StarPath.log(0.4), StarPath.log(2.0),
            StarPath.log(12.0), StarPath.log(60.0)};
    /**
     * Fraction of the Earth-to-centroid distance still ahead: all of it at SOLAR, 12% left at
     * URSA.
     */
    static final double[] OUT_T = {96.0, 100.0, 108.0, 118.0, 126.0, 130.0};
    static final double[] OUT_LEFT = {1.0, 0.999, 0.8, 0.45, 0.2, 0.12};

    /**
     * Phases by ct: climb (frame 0) before 96, fly out before 130, then the array pass, reform and
     * ride-behind; the orbit covers 130–150 and 208–236.
     */
    public static Shot shot(float ct, double turn) {
        StarPath.V c = centroid(turn);
        if (ct < SOLAR) {
            // Climb above the site, tilting from the zenith towards the Dipper
            double h = Math.pow(10.0, StarPath.pchip(ct, CLIMB_T, CLIMB_H));
            // Frame 0 units, so h is Earth radii; the ASIDE term drifts the camera sideways by a
            // quarter of the height.
            StarPath.V pos = StarPath.L.mul(1.0 + h).add(StarPath.ASIDE.mul(h * 0.25));
            StarPath.V up = StarPath.L.mul(10.0).sub(StarPath.NU.mul(1.5)).norm();
            StarPath.V look = pos.add(StarPath.slerp(up, c.norm(), k(ct, 70.0, 96.0)));
            return shot(0, pos, look, StarPath.NU, StarPath.lerp(62.0, 56.0, k(ct, 84.0, 96.0)));
        }
        if (ct < URSA) {
            // Fly from Earth towards the centroid
            double left = StarPath.pchip(ct, OUT_T, OUT_LEFT);
            StarPath.V pos = EARTH_U.add(c.sub(EARTH_U).mul(1.0 - left));
            // Frame 2: EARTH_U and the centroid are both in light-years.
            return shot(2, pos, c, StarPath.NU, StarPath.lerp(56.0, 70.0, k(ct, SOLAR, URSA)));
        }
        StarPath.V toSun = c.mul(-1.0).norm();
        StarPath.V across = toSun.cross(StarPath.L).norm();
        // True for [ARRAY, FIRE) and from RETURN on. The firing window 208–236 falls through to
        // the orbit below.
        if (!(ct < ARRAY || (ct >= FIRE && ct < RETURN))) {
            if (ct < ALL_AWAKE) {
                // Visit each star in turn as it wakes
                int i = Math.min((int) ((ct - ARRAY) / ARRAY_STEP), 6);
                double kk = (ct - ARRAY - i * ARRAY_STEP) / ARRAY_STEP;
                StarPath.V s = star(i, turn);
                StarPath.V aim = s.mul(-1.0).norm();
                StarPath.V side = aim.cross(StarPath.L).norm();
                double r = arrayR(i);
                StarPath.V pos = s.add(side.mul(r * StarPath.lerp(3.2, 2.6, kk))).add(aim.mul(r * 1.6))
                        .add(StarPath.L.mul(r * StarPath.lerp(0.9, 0.6, kk)));
                // Aims just past the star along its direction to the Sun.
                return shot(2, pos, s.add(aim.mul(r * 0.2)), StarPath.L, 58.0);
            }
            if (ct < FIRE) {
                // Back on the ground for the reform
                double kk = k(ct, REFORM, FIRE);
                StarPath.V pos = StarPath.L.mul(1.0 + StarPath.lerp(0.8, 0.05, kk))
                        .add(StarPath.ASIDE.mul(StarPath.lerp(0.4, 0.02, kk)));
                StarPath.V look = pos.add(StarPath.L.mul(10.0).add(StarPath.ASIDE.mul(-1.0)));
                return shot(0, pos, look, StarPath.NU, StarPath.lerp(70.0, 62.0, kk));
            }
            // Ride behind one shot on its way to Earth
            StarPath.V shotPos = shotAt(ct, 3, turn);
            StarPath.V dir = EARTH_U.sub(star(3, turn)).norm();
            StarPath.V side = dir.cross(StarPath.L).norm();
            // Trails by 2% of the shot's remaining distance to Earth, never less than 1e-9 ly, so
            // the camera never sits on the shot.
            double back = Math.max(shotPos.sub(EARTH_U).len() * 0.02, 1e-09);
            StarPath.V pos = shotPos.sub(dir.mul(back)).add(side.mul(back * 0.25)).add(StarPath.L.mul(back * 0.12));
            return shot(2, pos, pos.add(dir), StarPath.L, StarPath.lerp(62.0, 74.0, k(ct, RETURN, BACK)));
        }
        // Slow orbit around the whole Dipper
        double a = StarPath.lerp(-0.35, 0.35, k(ct, URSA, RETURN));
        // About 95 ly out from the centroid and 22 ly above it along L. The angle sweeps with a
        // over 130–236.
        StarPath.V off = StarPath.slerp(toSun.mul(-1.0), across, 0.55 + a * 0.3).mul(95.0).add(StarPath.L.mul(22.0));
        StarPath.V pos = c.add(off);
        // Looks at a point 12% of the way from the centroid towards the Sun.
        return shot(2, pos, c.lerp(StarPath.V0, 0.12), StarPath.L, 64.0);
    }

    /** Space-shader uniforms for this frame; positions are sent relative to the camera. */
    public static void spaceUniforms(float ct, float cover, float seed, double turn, BiConsumer<String, float[]> out) {
        Shot c = shot(ct, turn);
        // Half-angle tangent of the vertical fov, used by the shader to build rays.
        double tan = Math.tan(Math.toRadians(c.fov()) * 0.5);
        out.accept("CamFwd", c.fwd().f());
        out.accept("CamUp", c.up().f());
        out.accept("CamRight", c.right().f());
        // Camera in Earth radii (e), AU (s) and light-years (u)
        StarPath.V e;
        StarPath.V s;
        StarPath.V u;
        switch (c.frame()) {
            case 0:
                e = c.pos();
                // 6371 km per Earth radius / 1.495978707e8 km per AU ≈ 4.2588e-5 AU.
                s = StarPath.EARTH_S.add(e.mul(StarPath.ER_AU));
                u = s.mul(AU_LY);
                break;
            case 1:
                s = c.pos();
                // Inverse of that factor: AU to Earth radii.
                e = s.sub(StarPath.EARTH_S).mul(23481.065876628472);
                u = s.mul(AU_LY);
                break;
            default:
                u = c.pos();
                // 1 / AU_LY: AU per light-year.
                s = u.mul(63241.100000000006);
                e = s.sub(StarPath.EARTH_S).mul(23481.065876628472);
                break;
        }
        // Subtracting in double before the float cast keeps nearby bodies precise, where absolute
        // positions would lose their digits.
        out.accept("EarthRel", StarPath.V0.sub(e).f());
        out.accept("MoonRel", StarPath.MOON_E.sub(e).f());
        out.accept("EarthX", StarPath.EARTH_AXES[0].f());
        out.accept("EarthY", StarPath.EARTH_AXES[1].f());
        out.accept("EarthZ", StarPath.EARTH_AXES[2].f());
        out.accept("SunDir", StarPath.SUN_DIR.f());
        out.accept("SiteN", StarPath.L.f());
        out.accept("SunRelS", StarPath.V0.sub(s).f());
        float[] planets = new float[StarPath.PLANET_S.length * 4];
        for (int i = 0; i < StarPath.PLANET_S.length; i++) {
            StarPath.V rel = StarPath.PLANET_S[i].sub(s);
            planets[i * 4] = (float) rel.x();
            planets[i * 4 + 1] = (float) rel.y();
            planets[i * 4 + 2] = (float) rel.z();
            // PLANETS[i][2] must hold a Double or the cast throws. Dividing by km per AU puts the
            // fourth component in AU, the same unit as rel.
            planets[i * 4 + 3] = (float) ((Double) StarPath.PLANETS[i][2] / StarPath.KM_AU);
        }
        out.accept("Planet", planets);
        out.accept("Ecliptic", StarPath.ECLIPTIC_N.f());
        out.accept("SaturnPole", StarPath.SATURN_POLE.f());
        out.accept("GalaxyN", StarPath.GALAXY_N.f());
        out.accept("ToCentre", StarPath.TO_CENTRE.f());
        // Seven stars times one vec4 each.
        float[] stars = new float[28];
        float[] tints = new float[28];
        float[] shots = new float[28];
        for (int i = 0; i < Dipper.COUNT; i++) {
            StarPath.V rel = star(i, turn).sub(u);
            stars[i * 4] = (float) rel.x();
            stars[i * 4 + 1] = (float) rel.y();
            stars[i * 4 + 2] = (float) rel.z();
            stars[i * 4 + 3] = (float) (RADIUS_RSUN[i] * RSUN_LY);
            tints[i * 4] = TINT[i][0];
            tints[i * 4 + 1] = TINT[i][1];
            tints[i * 4 + 2] = TINT[i][2];
            tints[i * 4 + 3] = awake(ct, i);
            StarPath.V pr = shotAt(ct, i, turn).sub(u);
            shots[i * 4] = (float) pr.x();
            shots[i * 4 + 1] = (float) pr.y();
            shots[i * 4 + 2] = (float) pr.z();
            shots[i * 4 + 3] = fired(ct, i);
        }
        out.accept("Stars", stars);
        out.accept("Tints", tints);
        out.accept("Shots", shots);
        // Heads towards the Dipper while flying out, away from it once the shots fire, otherwise
        // along the camera.
        StarPath.V heading = c.frame() == 2 && ct < URSA ? centroid(turn).norm()
                : ct >= FIRE ? centroid(turn).mul(-1.0).norm() : c.fwd();
        out.accept("Heading", heading.f());
        // On during the fly-out (84–130) and the return ride (234–273).
        float travel = Math.max(StarPath.window(ct, 84.0F, 100.0F, 124.0F, 130.0F),
                StarPath.window(ct, 234.0F, 238.0F, 270.0F, 273.0F));
        float earth = c.frame() == 2 ? 0f : 1f;
        float lock = StarPath.window(ct, 66.0F, 72.0F, 88.0F, 96.0F);
        float reform = StarPath.window(ct, 192.0F, 196.0F, 208.0F, 209.0F);
        out.accept("S0", new float[]{(float) tan, ct / 20f, seed, cover});
        // Same 58–70 ramp as cover(), but with no cutoff at BACK.
        out.accept("S1", new float[]{earth, travel, StarPath.clampF((ct - DISSOLVE) / 12f, 0f, 1f), 0.2727F});
        // Solar radius in AU: RSUN_LY / AU_LY ≈ 0.0046505.
        out.accept("S2", new float[]{0.004650467F, lock, reform, c.frame()});
        // The second value is AU_LY as a float, and the first is a quarter of it; keep both in
        // step with AU_LY.
        out.accept("S3", new float[]{3.9531255e-06F, 1.5812502e-05F, 0f, 0f});
    }

    /** On-screen label at {@code rel} from the camera, in light-years. */
    @Environment(EnvType.CLIENT)
    public record Tag(String name, String detail, StarPath.V rel) {}

    public static List<Tag> tags(float ct, double turn) {
        Shot c = shot(ct, turn);
        List<Tag> out = new ArrayList<>();
        StarPath.V u;
        switch (c.frame()) {
            case 0:
                // Same frame 0 conversion as spaceUniforms: Earth radii to AU, then AU to
                // light-years.
                u = StarPath.EARTH_S.add(c.pos().mul(StarPath.ER_AU)).mul(AU_LY);
                break;
            case 1:
                u = c.pos().mul(AU_LY);
                break;
            default:
                u = c.pos();
                break;
        }
        // Labels stay 5 ticks past URSA, overlapping the start of the orbit.
        boolean flyOut = ct >= SOLAR && ct < 135f;
        if (flyOut) {
            for (int i = 0; i < Dipper.COUNT; i++) {
                out.add(new Tag(Dipper.NAMES[i],
                        String.format(Locale.ROOT, "%s UMa \u00b7 %.0f LY", Dipper.GREEK[i], Dipper.LY[i]),
                        star(i, turn).sub(u)));
            }
        }
        if (c.frame() == 2 && flyOut && ct >= URSA) {
            out.add(new Tag("SOL", "TARGET \u00b7 SOL-3", StarPath.V0.sub(u)));
        }
        return out;
    }

    /** Camera distance in km: from Earth's centre in frame 0, from Earth in
     *  frame 1, from the Sun in frame 2. */
    public static double rangeKm(float ct, double turn) {
        Shot c = shot(ct, turn);
        double d;
        switch (c.frame()) {
            case 0:
                // 6371 km per Earth radius.
                d = c.pos().len() * 6371.0;
                break;
            case 1:
                // Measured from EARTH_S, then converted at 1.495978707e8 km per AU.
                d = c.pos().sub(StarPath.EARTH_S).len() * StarPath.KM_AU;
                break;
            default:
                d = c.pos().len() * KM_LY;
                break;
        }
        return d;
    }
}
