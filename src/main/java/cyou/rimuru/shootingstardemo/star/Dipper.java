package cyou.rimuru.shootingstardemo.star;

/**
 * The seven stars of the Big Dipper, and how they are laid out on the ground.
 */
public final class Dipper {
    /**
     * Each per-star array below has COUNT entries, indexed in the order of NAMES.
     */
    public static final int COUNT = 7;
    /** The seven stars' names, in order. */
    public static final String[] NAMES = {
        "DUBHE", "MERAK", "PHECDA", "MEGREZ", "ALIOTH", "MIZAR", "ALKAID"
    };
    /**
     * These letters are in the order of NAMES.
     */
    public static final String[] GREEK = {"α", "β", "γ", "δ", "ε", "ζ", "η"};
    /** Index of Megrez, which sits at the origin of the layout. */
    public static final int MEGREZ = 3;
    /** How far each star is, in light-years. */
    public static final double[] LY = {123, 79, 83, 81, 83, 83, 104};

    /** Each star's brightness, as a magnitude — lower burns brighter. The crater is read off it. */
    public static final double[] MAG = {1.79, 2.37, 2.44, 3.31, 1.77, 2.23, 1.86};

    /** Right ascension in hours and declination in degrees. */
    static final double[] RA = {11.0621, 11.0307, 11.8972, 12.2571, 12.9005, 13.3988, 13.7923};
    static final double[] DEC = {61.7508, 56.3825, 53.6947, 57.0325, 55.9598, 54.9254, 49.3133};

    /** Which pairs of {@link #NAMES} the asterism's lines join. */
    public static final int[][] LINKS = {{0, 1}, {1, 2}, {2, 3}, {3, 0}, {3, 4}, {4, 5}, {5, 6}};

    /** The default scale of the layout. */
    public static final double SCALE = 4.0;
    /** The layout's width at {@link #SCALE}. */
    public static final double SPAN = 360 * SCALE;

    /** How high the stars stand above the ground at {@link #SCALE}. */
    public static final double SKY = 900 * SCALE;

    private Dipper() {}

    /**
     * Gnomonic projection onto the tangent plane at the asterism's own centre, turned so Dubhe to
     * Alkaid runs along +x, scaled to unit width, with Megrez at the origin.
     */
    private static final double[][] FLAT = flat();

    private static double[][] flat() {
        // The tangent point is the plain mean of the coordinates. This works because the right
        // ascensions run from 11 to 13.8 hours without wrapping.
        double ra0 = 0, dec0 = 0;
        for (int i = 0; i < COUNT; i++) {
            ra0 += RA[i] / COUNT;
            dec0 += DEC[i] / COUNT;
        }
        // Right ascension in hours is multiplied by 15 to give degrees.
        double a0 = Math.toRadians(ra0 * 15), d0 = Math.toRadians(dec0);

        double[][] p = new double[COUNT][2];
        for (int i = 0; i < COUNT; i++) {
            double a = Math.toRadians(RA[i] * 15), d = Math.toRadians(DEC[i]);
            // cosc is the cosine of each star's distance from the tangent point. For stars this
            // close it stays positive.
            double cosc = Math.sin(d0) * Math.sin(d) + Math.cos(d0) * Math.cos(d) * Math.cos(a - a0);
            double xi = Math.cos(d) * Math.sin(a - a0) / cosc;
            double eta = (Math.cos(d0) * Math.sin(d) - Math.sin(d0) * Math.cos(d) * Math.cos(a - a0)) / cosc;
            // mirrored, as the sky is seen from below.
            p[i][0] = -xi;
            p[i][1] = -eta;
        }

        // Turn Dubhe→Alkaid onto +x.
        double ax = p[6][0] - p[0][0], az = p[6][1] - p[0][1];
        double turn = -Math.atan2(az, ax);
        double c = Math.cos(turn), s = Math.sin(turn);
        double minX = 1e9, maxX = -1e9;
        for (double[] q : p) {
            double x = q[0] * c - q[1] * s, z = q[0] * s + q[1] * c;
            q[0] = x;
            q[1] = z;
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
        }

        // Megrez at the origin, the whole line-up one unit wide.
        double w = maxX - minX;
        double ox = p[MEGREZ][0], oz = p[MEGREZ][1];
        for (double[] q : p) {
            q[0] = (q[0] - ox) / w;
            q[1] = (q[1] - oz) / w;
        }
        return p;
    }

    /**
     * The angle the layout is turned by for a caster and a target; 0 when they stand within a
     * block of each other.
     */
    public static double turn(double casterX, double casterZ, double targetX, double targetZ) {
        double hx = casterX - targetX, hz = casterZ - targetZ;
        // A squared distance under 1 leaves no usable direction, so the layout stays unturned.
        if (hx * hx + hz * hz < 1) return 0;
        // With the caster due +x of the target the turn is π/2, so the layout's +x runs along +z,
        // across the caster's line of sight.
        return Math.atan2(hz, hx) + Math.PI / 2;
    }

    /** Star {@code i}'s spot on the ground relative to Megrez, turned. */
    public static double[] node(int i, double turn, double scale) {
        double c = Math.cos(turn), s = Math.sin(turn);
        double x = FLAT[i][0] * span(scale), z = FLAT[i][1] * span(scale);
        return new double[]{x * c - z * s, x * s + z * c};
    }

    /** The layout's width in blocks at the given scale. */
    public static double span(double scale) {
        return SPAN * (scale / SCALE);
    }

    /** How high the stars stand at the given scale. */
    public static double sky(double scale) {
        return SKY * (scale / SCALE);
    }

    /** How wide a star's crater is, read off its magnitude: brighter stars dig wider. */
    public static double craterRadius(int i, double scale) {
        // Alioth at magnitude 1.77 gives (16 + 1.63 × 12) × 4 = 142.24 at the default scale.
        // Megrez at 3.31 gives 68.32.
        return (16 + (3.4 - MAG[i]) * 12) * scale;
    }

    /** How far a crater sinks: 0.45 of its radius. */
    public static double craterDepth(int i, double scale) {
        return craterRadius(i, scale) * 0.45;
    }

    /** The unit vector from the layout's origin to star {@code i} in the sky. */
    public static double[] skyDir(int i, double turn) {
        double[] n = node(i, turn, SCALE);
        // The node and the height are both taken at SCALE. Both grow with scale, so the direction
        // is the same at any scale.
        double l = Math.sqrt(n[0] * n[0] + SKY * SKY + n[1] * n[1]);
        return new double[]{n[0] / l, SKY / l, n[1] / l};
    }
}
