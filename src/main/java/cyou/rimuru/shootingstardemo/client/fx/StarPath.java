package cyou.rimuru.shootingstardemo.client.fx;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Planned camera path and shader inputs for The Shooting Star's film, plus the
 *  scene and the math the other space films share. Everything here is a pure
 *  function of the cutscene time {@code ct} (ticks). */
@Environment(EnvType.CLIENT)
public final class StarPath {
    private StarPath() {}

    // ── Timeline (ticks); StarCutscenes, StarFx and StarHud cut on the same marks. ──
    /** The world camera is still climbing; the space view dissolves in over the next 10 ticks. */
    static final float DISSOLVE = 62f, SPACE = 72f;
    /** Jump cuts: out to the solar system, out of it, onto the galactic map, onto the gun's corner of it. */
    static final float SOLAR = 126f, DEEP = 170f, MAP = 204f, RIM = 214f;
    /** The gun shot runs [GUN, RIDE); the beam leaves at FIRE. */
    static final float GUN = 238f, FIRE = 314f, RIDE = 318f;
    /** Cut to the final approach, then back to the world's fall shot at FALL. */
    static final float HOME = 331f, FALL = 342f;

    // ── Units. Frame 0 is in Earth radii from Earth's centre, frame 1 in AU from
    // the Sun, frame 2 in light-years from the Sun. AU_LY and KM_LY are SevenStarsPath's. ──
    static final double ER_AU = 4.258750455597227e-05;     // 6371 km / 1.495978707e8 km
    static final double KM_AU = 1.495978707E08;
    static final double RSUN_AU = 0.004650467;
    static final double RSUN_LY = RSUN_AU * SevenStarsPath.AU_LY;
    /** Radius of the galactic disc and the Sun's distance from its centre, in light-years. */
    static final double GALAXY_R_LY = 50000.0, CENTRE_LY = 26000.0;
    /** "58,000 LY FROM HOME": the gun's distance from the Sun. */
    static final double GUN_FROM_SOL_LY = 58000.0;
    /** The gun is two AU long; the gun shot measures everything in gun lengths. */
    static final double GUN_LY = 2.0 * SevenStarsPath.AU_LY;

    // ── The scene. Its +y is where the Dipper's layout stands (Dipper.skyDir puts Megrez
    // exactly on +y); the site's vertical leans SITE_TILT away from it towards +z, so the seven
    // stars ride high in the site's sky but never straight overhead, and x stays east. ──
    static final V V0 = new V(0, 0, 0);
    static final double SITE_TILT = Math.toRadians(30.0);
    /** Local vertical of the site, so {@code L.mul(1 + h)} is h Earth radii above the target. */
    static final V L = new V(0, Math.cos(SITE_TILT), Math.sin(SITE_TILT));
    /** Local north and east. */
    static final V NU = new V(0, Math.sin(SITE_TILT), -Math.cos(SITE_TILT));
    static final V ASIDE = NU.cross(L);

    static final double LATITUDE = Math.toRadians(35.0);
    static final double OBLIQUITY = Math.toRadians(23.44);

    /** Earth's body axes: Y the north pole, X the equator under the site, Z = X × Y. */
    static final V[] EARTH_AXES = earthAxes();
    /** Towards the Sun: twelve degrees above the west-south-west horizon, late afternoon. */
    static final V SUN_DIR = ASIDE.mul(-0.94).sub(NU.mul(0.34)).norm().mul(Math.cos(Math.toRadians(12)))
            .add(L.mul(Math.sin(Math.toRadians(12)))).norm();
    /** Earth in AU from the Sun. */
    static final V EARTH_S = SUN_DIR.mul(-1.0);
    /** Ecliptic north: square to the Sun's direction and OBLIQUITY from the pole. */
    static final V ECLIPTIC_N = ecliptic();
    /** In-plane ecliptic axes: E1 from the Sun through Earth, E2 along Earth's motion. */
    static final V E1 = EARTH_S.norm();
    static final V E2 = ECLIPTIC_N.cross(E1).norm();

    /**
     * One row per planet except Earth: name, orbit in AU, radius in km, heliocentric longitude in
     * degrees from Earth's. Column 2 stays a Double; SevenStarsPath casts it.
     */
    static final Object[][] PLANETS = {
            {"MERCURY", 0.387, 2439.7, 140.0},
            {"VENUS", 0.723, 6051.8, 215.0},
            {"MARS", 1.524, 3389.5, 35.0},
            {"JUPITER", 5.203, 69911.0, 16.0},
            {"SATURN", 9.537, 58232.0, 300.0},
            {"URANUS", 19.19, 25362.0, 75.0},
            {"NEPTUNE", 30.07, 24622.0, 165.0},
    };
    /** Planet positions in AU from the Sun, in the ecliptic plane. */
    static final V[] PLANET_S = planets();
    /** Saturn's pole, 26.7 degrees off ecliptic north. */
    static final V SATURN_POLE = ECLIPTIC_N.mul(Math.cos(Math.toRadians(26.73)))
            .add(E1.mul(Math.sin(Math.toRadians(26.73)))).norm();
    /** The Moon in Earth radii from Earth's centre: 60.27 out, 115 degrees from the Sun, up in the eastern sky. */
    static final V MOON_E = SUN_DIR.mul(Math.cos(Math.toRadians(115)))
            .add(ECLIPTIC_N.cross(SUN_DIR).norm().mul(Math.sin(Math.toRadians(115)))).norm().mul(60.27);

    /** Galactic north and the direction to the galactic centre, from their J2000 right ascension and declination. */
    static final V GALAXY_N = equatorial(192.85948, 27.12825);
    static final V TO_CENTRE = orthogonal(equatorial(266.40499, -28.93617), GALAXY_N);
    /** The galactic centre in light-years from the Sun. */
    static final V CENTRE_U = TO_CENTRE.mul(CENTRE_LY);
    /** The gun: above the disc on the far side from the centre, 76,500 ly out from it, well past the rim. */
    static final V GUN_DIR = TO_CENTRE.mul(-0.6).add(GALAXY_N.mul(0.8)).norm();
    static final V GUN_U = GUN_DIR.mul(GUN_FROM_SOL_LY);
    /** The barrel points home; its roll keeps galactic north up. */
    static final V GUN_AXIS = GUN_DIR.mul(-1.0);
    static final V GUN_UP = orthogonal(GALAXY_N, GUN_AXIS);

    /** Sampler name to texture id. Star_space and stars_space bind all of them; star_gun binds MilkyTop. */
    static final Map<String, String> SAMPLERS = Map.of(
            "MilkyTop", "space/milky_top.png",
            "MilkyWay", "space/milky_way.png",
            "EarthDay", "space/earth_day.png");

    private static V[] earthAxes() {
        V y = L.mul(Math.sin(LATITUDE)).add(NU.mul(Math.cos(LATITUDE)));
        V x = L.mul(Math.cos(LATITUDE)).sub(NU.mul(Math.sin(LATITUDE)));
        return new V[]{x, y, x.cross(y)};
    }

    private static V ecliptic() {
        // Split the Sun's direction into the pole part and the equatorial part q. Ecliptic north
        // is cos(obliquity) along the pole and has no Sun part, which fixes its q part; the rest
        // goes to the third axis. This needs the Sun within the tropics (here it is at -9°).
        V p = EARTH_AXES[1];
        double sd = SUN_DIR.dot(p);
        V q = SUN_DIR.sub(p.mul(sd)).norm();
        double a = Math.cos(OBLIQUITY);
        double b = -a * sd / Math.sqrt(1.0 - sd * sd);
        return p.mul(a).add(q.mul(b)).add(p.cross(q).mul(Math.sqrt(1.0 - a * a - b * b))).norm();
    }

    private static V[] planets() {
        V[] out = new V[PLANETS.length];
        for (int i = 0; i < out.length; i++) {
            double lon = Math.toRadians((Double) PLANETS[i][3]);
            out[i] = E1.mul(Math.cos(lon)).add(E2.mul(Math.sin(lon))).mul((Double) PLANETS[i][1]);
        }
        return out;
    }

    /** A sky direction from right ascension and declination in degrees. */
    private static V equatorial(double ra, double dec) {
        // The equinox lies where the equator crosses the ecliptic: pole × ecliptic north.
        V z = EARTH_AXES[1];
        V x = z.cross(ECLIPTIC_N).norm();
        V y = z.cross(x);
        double a = Math.toRadians(ra), d = Math.toRadians(dec);
        return x.mul(Math.cos(d) * Math.cos(a)).add(y.mul(Math.cos(d) * Math.sin(a))).add(z.mul(Math.sin(d)));
    }

    /** {@code v} with its part along unit {@code n} removed, normalised. */
    private static V orthogonal(V v, V n) {
        return v.sub(n.mul(v.dot(n))).norm();
    }

    // ── Math. ──

    /** An immutable 3-vector. */
    @Environment(EnvType.CLIENT)
    public record V(double x, double y, double z) {
        public V add(V o) { return new V(x + o.x, y + o.y, z + o.z); }
        public V sub(V o) { return new V(x - o.x, y - o.y, z - o.z); }
        public V mul(double k) { return new V(x * k, y * k, z * k); }
        public double dot(V o) { return x * o.x + y * o.y + z * o.z; }
        public double len() { return Math.sqrt(dot(this)); }
        // A zero vector has no direction and comes back as NaN.
        public V norm() { return mul(1.0 / len()); }
        public V cross(V o) { return new V(y * o.z - z * o.y, z * o.x - x * o.z, x * o.y - y * o.x); }
        /** {@code this + (o - this) * t}. */
        public V lerp(V o, double t) { return add(o.sub(this).mul(t)); }
        /** Three floats, for a vec3 uniform. */
        public float[] f() { return new float[]{(float) x, (float) y, (float) z}; }
    }

    static float clampF(float x, float lo, float hi) {
        return Math.max(lo, Math.min(hi, x));
    }

    /** Smoothstep of x clamped to 0..1. */
    static float smoothF(float x) {
        x = clampF(x, 0f, 1f);
        return x * x * (3f - 2f * x);
    }

    /** Smoothstep that clamps its own input, so callers may pass progress outside 0..1. */
    static double smooth(double x) {
        x = Math.max(0.0, Math.min(1.0, x));
        return x * x * (3.0 - 2.0 * x);
    }

    static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }

    /** Base-10 logarithm: the paths key distances by their order of magnitude. */
    static double log(double x) {
        return Math.log10(x);
    }

    /**
     * Monotone piecewise-cubic interpolation (Fritsch–Carlson, as in PCHIP) through keys with
     * increasing {@code xs}. It never overshoots the keys, and holds the end values outside them.
     */
    static double pchip(double x, double[] xs, double[] ys) {
        int n = xs.length;
        if (x <= xs[0]) return ys[0];
        if (x >= xs[n - 1]) return ys[n - 1];
        int i = 0;
        while (x >= xs[i + 1]) i++;
        double h = xs[i + 1] - xs[i];
        double t = (x - xs[i]) / h;
        double m0 = slope(xs, ys, i), m1 = slope(xs, ys, i + 1);
        // Cubic Hermite basis on t in [0, 1].
        double t2 = t * t, t3 = t2 * t;
        return (2 * t3 - 3 * t2 + 1) * ys[i] + (t3 - 2 * t2 + t) * h * m0
                + (-2 * t3 + 3 * t2) * ys[i + 1] + (t3 - t2) * h * m1;
    }

    /** PCHIP's slope at key {@code i}: zero at a local extremum, else a weighted harmonic mean. */
    private static double slope(double[] xs, double[] ys, int i) {
        int n = xs.length;
        if (n == 2) return (ys[1] - ys[0]) / (xs[1] - xs[0]);
        if (i == 0 || i == n - 1) {
            // One-sided three-point estimate, kept to the sign of the end interval and within
            // three times its secant.
            int a = i == 0 ? 0 : n - 2, b = i == 0 ? 1 : n - 3;
            double h0 = xs[a + 1] - xs[a], h1 = xs[b + 1] - xs[b];
            double d0 = (ys[a + 1] - ys[a]) / h0, d1 = (ys[b + 1] - ys[b]) / h1;
            double m = ((2 * h0 + h1) * d0 - h0 * d1) / (h0 + h1);
            if (Math.signum(m) != Math.signum(d0)) return 0.0;
            if (Math.signum(d0) != Math.signum(d1) && Math.abs(m) > Math.abs(3 * d0)) return 3 * d0;
            return m;
        }
        double h0 = xs[i] - xs[i - 1], h1 = xs[i + 1] - xs[i];
        double d0 = (ys[i] - ys[i - 1]) / h0, d1 = (ys[i + 1] - ys[i]) / h1;
        if (d0 * d1 <= 0) return 0.0;
        double w0 = 2 * h1 + h0, w1 = h1 + 2 * h0;
        return (w0 + w1) / (w0 / d0 + w1 / d1);
    }

    /** Spherical interpolation between unit vectors; the result is a unit vector. */
    static V slerp(V a, V b, double t) {
        double d = Math.max(-1.0, Math.min(1.0, a.dot(b)));
        double th = Math.acos(d);
        // Nearly parallel: the straight blend is as good and avoids dividing by sin(0).
        if (Math.sin(th) < 1e-9) return a.lerp(b, t).norm();
        return a.mul(Math.sin((1 - t) * th)).add(b.mul(Math.sin(t * th))).mul(1.0 / Math.sin(th)).norm();
    }

    /** 0 before a, up to 1 at b, 1 until c, down to 0 at d; zero-length ramps are steps. */
    static float window(float t, float a, float b, float c, float d) {
        float up = clampF((t - a) / Math.max(b - a, 0.001f), 0f, 1f);
        float down = clampF((t - c) / Math.max(d - c, 0.001f), 0f, 1f);
        return up * (1f - down);
    }

    // ── The film. ──

    /** Zero before DISSOLVE and from FALL on; rises over the 10 ticks to SPACE. */
    static float cover(float ct) {
        if (ct < DISSOLVE || ct >= FALL) return 0f;
        return clampF((ct - DISSOLVE) / (SPACE - DISSOLVE), 0f, 1f);
    }

    /** The gun shot is on screen over [GUN, RIDE). */
    static boolean gun(float ct) {
        return ct >= GUN && ct < RIDE;
    }

    /** The galactic map: the galaxy drawn as a flat chart, from the MAP cut to the gun shot. */
    static float flat(float ct) {
        return window(ct, MAP - 0.5f, MAP, GUN - 0.5f, GUN);
    }

    /** The gun's charge: from 288 to full at 310, spent when it fires. Read as "CHARGE nn%" 290–314. */
    static float charge(float ct) {
        return ct >= FIRE ? 0f : smoothF((ct - 288f) / 22f);
    }

    /** The gun's collapse into black over the 8 ticks before FIRE. */
    static float implode(float ct) {
        return ct >= FIRE ? 0f : smoothF((ct - (FIRE - 8f)) / 8f);
    }

    /** Camera state; {@code frame} selects the units of {@code pos}. */
    @Environment(EnvType.CLIENT)
    public record Cam(int frame, V pos, V fwd, V up, V right, double fov) {
        /**
         * {@code {x, y, depth}} of a point at {@code rel} from the camera: x and y in half
         * screen heights with y up, depth along the view axis in the units of rel. Null behind
         * the camera. No clipping; callers drop what falls off screen.
         */
        public double[] project(V rel) {
            double depth = rel.dot(fwd);
            if (depth <= 1e-30) return null;
            double tan = Math.tan(Math.toRadians(fov) * 0.5);
            return new double[]{rel.dot(right) / (depth * tan), rel.dot(up) / (depth * tan), depth};
        }
    }

    /** SevenStarsPath's shot as a Cam; upHint must not be parallel to the view, and no shot below has them so. */
    static Cam shot(int frame, V pos, V look, V upHint, double fov) {
        SevenStarsPath.Shot s = SevenStarsPath.shot(frame, pos, look, upHint, fov);
        return new Cam(frame, pos, s.fwd(), s.up(), s.right(), fov);
    }

    /** Height above the site in Earth radii, DISSOLVE to SOLAR: 185 m as the dissolve starts, 14 Earth radii at the cut. */
    static final double[] CLIMB_T = {62.0, 72.0, 84.0, 96.0, 108.0, 118.0, 126.0};
    static final double[] CLIMB_H = {log(2.9e-05), log(7.5e-05), log(0.003), log(0.08), log(1.2), log(6.0),
            log(14.0)};
    /** Distance from Earth in AU over the solar pull-out. */
    static final double[] SOLAR_T = {126.0, 136.0, 148.0, 160.0, 170.0};
    static final double[] SOLAR_D = {log(6e-04), log(0.02), log(0.4), log(6.0), log(40.0)};
    /** Distance from the Sun in light-years as the camera backs out towards the gun. */
    static final double[] DEEP_T = {170.0, 178.0, 188.0, 198.0, 204.0};
    static final double[] DEEP_D = {log(0.002), log(0.05), log(20.0), log(2000.0), log(12000.0)};
    /** Light-years the beam's head still has to go to the Sun. */
    static final double[] RIDE_T = {318.0, 321.0, 325.0, 328.0, 331.0};
    static final double[] RIDE_D = {log(GUN_FROM_SOL_LY * 0.98), log(20000.0), log(200.0), log(0.5), log(5e-04)};
    /** Earth radii to the site over the final approach. */
    static final double[] HOME_T = {331.0, 335.0, 339.0, 342.0};
    static final double[] HOME_D = {log(400.0), log(30.0), log(1.2), log(0.08)};
    /** The final approach comes down steeply from the west-north-west. */
    static final V APPROACH = L.mul(3.0).sub(ASIDE).add(NU.mul(0.5)).norm();

    /** The film camera at {@code ct}. */
    static Cam camera(float ct) {
        if (ct < SOLAR) {
            // Climb above the site, turning from the sky down onto the target
            double h = Math.pow(10.0, pchip(ct, CLIMB_T, CLIMB_H));
            V pos = L.mul(1.0 + h).add(ASIDE.mul(h * 0.25));
            // The turn stays in the plane of L and ASIDE, so NU is never along the view. The sky
            // leans west, away from the camera's eastward drift, so the turn is a real 152° swing.
            V sky = L.mul(4.0).sub(ASIDE).norm();
            V look = pos.add(slerp(sky, L.sub(pos).norm(), SevenStarsPath.k(ct, 84.0, 104.0)));
            return shot(0, pos, look, NU, lerp(70.0, 48.0, SevenStarsPath.k(ct, 96.0, 120.0)));
        }
        if (ct < DEEP) {
            // Pull back from Earth over the ecliptic, the look sliding from Earth to the Sun
            double d = Math.pow(10.0, pchip(ct, SOLAR_T, SOLAR_D));
            V pos = EARTH_S.add(E1.mul(0.55).add(ECLIPTIC_N.mul(0.45)).add(E2.mul(0.2)).norm().mul(d));
            return shot(1, pos, EARTH_S.lerp(V0, SevenStarsPath.k(ct, 140.0, 165.0)), ECLIPTIC_N,
                    lerp(50.0, 64.0, SevenStarsPath.k(ct, 126.0, 170.0)));
        }
        if (ct < MAP) {
            // Back out towards the gun, looking home at the Sun
            double d = Math.pow(10.0, pchip(ct, DEEP_T, DEEP_D));
            return shot(2, GUN_DIR.mul(d), V0, GALAXY_N, 60.0);
        }
        if (ct < RIM) {
            // The map: straight down onto the disc, the Sun below its centre on screen
            V pos = CENTRE_U.add(GALAXY_N.mul(lerp(150000.0, 120000.0, SevenStarsPath.k(ct, MAP, RIM))));
            return shot(2, pos, CENTRE_U, TO_CENTRE, 50.0);
        }
        if (ct < GUN) {
            // The map again, over the line from the Sun to the gun
            V mid = GUN_U.sub(GALAXY_N.mul(GUN_U.dot(GALAXY_N))).mul(0.5);
            V pos = mid.add(GALAXY_N.mul(lerp(90000.0, 60000.0, SevenStarsPath.k(ct, RIM, GUN))));
            return shot(2, pos, mid, TO_CENTRE, 50.0);
        }
        if (ct < RIDE) {
            Cam g = gunCam(ct);
            return new Cam(2, GUN_U.add(g.pos().mul(GUN_LY)), g.fwd(), g.up(), g.right(), g.fov());
        }
        if (ct < HOME) {
            // Ride behind the beam's head, the Sun dead ahead
            double left = Math.pow(10.0, pchip(ct, RIDE_T, RIDE_D));
            V side = GUN_DIR.cross(GALAXY_N).norm();
            // Trails by 2% of the distance left, so the camera never reaches the head.
            double back = left * 0.02;
            V pos = GUN_DIR.mul(left + back).add(side.mul(back * 0.25)).add(GALAXY_N.mul(back * 0.1));
            return shot(2, pos, V0, GALAXY_N, lerp(70.0, 58.0, SevenStarsPath.k(ct, RIDE, HOME)));
        }
        // Down onto the site
        double d = Math.pow(10.0, pchip(ct, HOME_T, HOME_D));
        return shot(0, L.add(APPROACH.mul(d)), L, NU, lerp(60.0, 54.0, SevenStarsPath.k(ct, HOME, FALL)));
    }

    /**
     * The gun shot's camera, in gun lengths from the gun's centre (A along the barrel, U its roll
     * up, S = A × U): along the barrel and out to a three-quarter view under the title, then
     * behind the breech looking down the barrel for the charge and the shot.
     */
    static Cam gunCam(float ct) {
        V a = GUN_AXIS, u = GUN_UP, s = GUN_AXIS.cross(GUN_UP);
        if (ct < 284f) {
            double kk = SevenStarsPath.k(ct, GUN, 284.0);
            V pos = a.mul(lerp(0.62, -0.25, kk)).add(s.mul(lerp(0.08, 0.75, kk))).add(u.mul(lerp(0.03, 0.3, kk)));
            return shot(3, pos, a.mul(lerp(0.35, 0.1, kk)), u, lerp(48.0, 56.0, kk));
        }
        double kk = SevenStarsPath.k(ct, 284.0, FIRE);
        V pos = a.mul(lerp(-0.75, -0.62, kk)).add(u.mul(0.06)).add(s.mul(0.04));
        return shot(3, pos, a.mul(3.0), u, lerp(42.0, 30.0, kk));
    }

    /** Seconds since the gun fired, or -1 before. */
    static float fired(float ct) {
        return ct >= FIRE ? (ct - FIRE) / 20f : -1f;
    }

    /** Camera distance in km: from the target in frame 0, from Earth in frame 1, from the Sun in frame 2. */
    static double rangeKm(float ct) {
        Cam c = camera(ct);
        return switch (c.frame()) {
            case 0 -> c.pos().sub(L).len() * 6371.0;
            case 1 -> c.pos().sub(EARTH_S).len() * KM_AU;
            default -> c.pos().len() * SevenStarsPath.KM_LY;
        };
    }

    /** On-screen label at {@code rel} from the camera, with the body's {@code radius}, both in the camera frame's units. */
    @Environment(EnvType.CLIENT)
    public record Tag(String name, String detail, V rel, double radius) {}

    static List<Tag> tags(float ct) {
        Cam c = camera(ct);
        V p = c.pos();
        List<Tag> out = new ArrayList<>();
        switch (c.frame()) {
            case 0 -> {
                out.add(new Tag("TARGET", "SOL-3 \u00b7 STRIKE SITE", L.sub(p), 0.0));
                out.add(new Tag("LUNA", "384,400 KM", MOON_E.sub(p), 0.2727));
            }
            case 1 -> {
                out.add(new Tag("SOL", "G2V \u00b7 HOME STAR", V0.sub(p), RSUN_AU));
                out.add(new Tag("TARGET", "SOL-3 \u00b7 EARTH", EARTH_S.sub(p), ER_AU));
                for (int i = 0; i < PLANETS.length; i++) {
                    out.add(new Tag((String) PLANETS[i][0], String.format(Locale.ROOT, "%.2f AU", (Double) PLANETS[i][1]),
                            PLANET_S[i].sub(p), (Double) PLANETS[i][2] / KM_AU));
                }
            }
            default -> {
                out.add(new Tag("SOL", String.format(Locale.ROOT, "TARGET SYSTEM \u00b7 %,.0f LY", p.len()),
                        V0.sub(p), RSUN_LY));
                // Only while the galaxy, not the Sun's neighbourhood, fills the frame.
                if (ct >= 190f && ct < RIDE) {
                    out.add(new Tag("SGR A*", "GALACTIC CENTRE \u00b7 26,000 LY", CENTRE_U.sub(p), 0.0));
                }
            }
        }
        return out;
    }

    // ── Shader inputs. ──

    /** Space-shader uniforms (star_space); positions are sent relative to the camera. */
    static void spaceUniforms(float ct, float cover, float seed, BiConsumer<String, float[]> out) {
        Cam c = camera(ct);
        double tan = Math.tan(Math.toRadians(c.fov()) * 0.5);
        out.accept("CamFwd", c.fwd().f());
        out.accept("CamUp", c.up().f());
        out.accept("CamRight", c.right().f());
        // Camera in Earth radii (e), AU (s) and light-years (u)
        V e;
        V s;
        V u;
        switch (c.frame()) {
            case 0 -> {
                e = c.pos();
                s = EARTH_S.add(e.mul(ER_AU));
                u = s.mul(SevenStarsPath.AU_LY);
            }
            case 1 -> {
                s = c.pos();
                e = s.sub(EARTH_S).mul(1.0 / ER_AU);
                u = s.mul(SevenStarsPath.AU_LY);
            }
            default -> {
                u = c.pos();
                s = u.mul(1.0 / SevenStarsPath.AU_LY);
                e = s.sub(EARTH_S).mul(1.0 / ER_AU);
            }
        }
        bodies(s, e, out);
        out.accept("CentreRel", CENTRE_U.sub(u).f());
        out.accept("GunRel", GUN_U.sub(u).f());
        out.accept("BeamDir", GUN_AXIS.f());
        // Speed streaks on the fast stretch of the climb and on the ride home.
        float beam = window(ct, RIDE, RIDE + 1f, FALL - 2f, FALL);
        float travel = Math.max(window(ct, 96f, 104f, 122f, SOLAR), beam);
        out.accept("S0", new float[]{(float) tan, ct / 20f, seed, cover});
        out.accept("S1", new float[]{c.frame() == 2 ? 0f : 1f, travel, clampF((ct - DISSOLVE) / 10f, 0f, 1f), 0.2727f});
        out.accept("S2", new float[]{(float) RSUN_AU, flat(ct), beam, c.frame()});
        out.accept("S3", new float[]{(float) SevenStarsPath.AU_LY, (float) GALAXY_R_LY, 0f, 0f});
    }

    /**
     * The bodies every space pass draws, for a camera at {@code s} (AU from the Sun) and {@code e} (Earth radii from
     * Earth's centre). Differences are taken in double before the float cast, so near bodies keep their digits.
     */
    static void bodies(V s, V e, BiConsumer<String, float[]> out) {
        out.accept("EarthRel", V0.sub(e).f());
        out.accept("MoonRel", MOON_E.sub(e).f());
        out.accept("EarthX", EARTH_AXES[0].f());
        out.accept("EarthY", EARTH_AXES[1].f());
        out.accept("EarthZ", EARTH_AXES[2].f());
        out.accept("SunDir", SUN_DIR.f());
        out.accept("SiteN", L.f());
        out.accept("SunRelS", V0.sub(s).f());
        float[] planets = new float[PLANET_S.length * 4];
        for (int i = 0; i < PLANET_S.length; i++) {
            V rel = PLANET_S[i].sub(s);
            planets[i * 4] = (float) rel.x();
            planets[i * 4 + 1] = (float) rel.y();
            planets[i * 4 + 2] = (float) rel.z();
            planets[i * 4 + 3] = (float) ((Double) PLANETS[i][2] / KM_AU);
        }
        out.accept("Planet", planets);
        out.accept("Ecliptic", ECLIPTIC_N.f());
        out.accept("SaturnPole", SATURN_POLE.f());
        out.accept("GalaxyN", GALAXY_N.f());
        out.accept("ToCentre", TO_CENTRE.f());
    }

    /** Gun-shot uniforms (star_gun), in gun lengths from the camera. */
    static void gunUniforms(float ct, float seed, BiConsumer<String, float[]> out) {
        Cam g = gunCam(ct);
        out.accept("CamFwd", g.fwd().f());
        out.accept("CamUp", g.up().f());
        out.accept("CamRight", g.right().f());
        out.accept("GunRel", V0.sub(g.pos()).f());
        out.accept("GunAxis", GUN_AXIS.f());
        out.accept("GunUp", GUN_UP.f());
        out.accept("GalaxyN", GALAXY_N.f());
        V toCentre = CENTRE_U.sub(GUN_U);
        out.accept("CentreDir", toCentre.norm().f());
        out.accept("G0", new float[]{(float) Math.tan(Math.toRadians(g.fov()) * 0.5), ct / 20f, seed, fired(ct)});
        // The rails light over the first 10 ticks of the shot.
        out.accept("G1", new float[]{charge(ct), implode(ct), smoothF((ct - GUN) / 10f),
                (float) Math.atan(GALAXY_R_LY / toCentre.len())});
    }

    /** Ray-pass uniforms (star_rays): where the muzzle is on screen, and the charge. */
    static void rayUniforms(float ct, BiConsumer<String, float[]> out) {
        Cam g = gunCam(ct);
        double[] p = g.project(GUN_AXIS.mul(0.5).sub(g.pos()));
        // Behind the camera the rays have no origin on screen; park it far off screen.
        out.accept("Muzzle", p == null ? new float[]{0f, -9f} : new float[]{(float) p[0], (float) p[1]});
        out.accept("R0", new float[]{charge(ct), implode(ct), fired(ct), ct / 20f});
    }
}
