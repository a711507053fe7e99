/*
 * Builds the Shooting Star cutscene as an ordered list of timed shots, each a lambda that turns
 * the subject, the render partial tick and the progress p into a camera pose. Most positions are
 * derived from the target, home(), the flat direction from the target back toward the caster, and
 * side(), its perpendicular. Shots before impact use fixed block distances; shots after impact add
 * the effect radius R and scale their other offsets by n. None of these poses is passed through
 * Terrain, so they can end up inside blocks.
 */
package cyou.rimuru.shootingstardemo.client.cinematic;

import cyou.rimuru.shootingstardemo.client.fx.StarFx;
import cyou.rimuru.shootingstardemo.star.ShootingStar;
import cyou.rimuru.shootingstardemo.star.StarSkill;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_3532;

/**
 * The Shooting Star cinematic: the cast, the climb above the target, the fall, the
 * impact and the crater. The shots after impact are sized by the effect's {@code R}.
 */
@Environment(EnvType.CLIENT)
public final class StarCutscenes {
    private StarCutscenes() {
    }

    /**
     * Linear blend: p = 0 gives a and p = 1 gives b; a p outside 0..1 extrapolates past them.
     */
    private static double lerp(float p, double a, double b) {
        return a + (b - a) * p;
    }

    /**
     * Unit horizontal vector from the target toward the caster's feet. For feet (10, 64, 0) and
     * target (0, 70, 0) the difference (10, -6, 0) flattens to (10, 0, 0) and normalises to (1, 0,
     * 0). When the two are within a block horizontally (squared length under 1), the reversed
     * forward() is used instead.
     */
    private static class_243 home(Subject subject, float partial) {
        class_243 toward = subject.feet(partial).method_1020(subject.target());
        class_243 flat = new class_243(toward.field_1352, 0.0D, toward.field_1350);
        return flat.method_1027() < 1.0D ? subject.forward().method_1021(-1.0D) : flat.method_1029();
    }

    /**
     * Quarter turn about the vertical axis, (x, z) to (-z, x): a home of (1, 0, 0) gives (0, 0,
     * 1).
     */
    private static class_243 side(class_243 home) {
        return new class_243(-home.field_1350, 0.0D, home.field_1352);
    }

    /**
     * The shot ticks run back to back: 0-8, 8-30, 30-46, 46-72, 72-342, 342-impact, then impact
     * onward to 462, 494, 530 and 564.
     */
    public static Cutscene theShootingStar(Subject subject, StarFx fx) {
        StarSkill skill = StarSkill.THE_SHOOTING_STAR;

        double R = fx.R;
        // For example, R = 100 gives n = 0.5, R = 40 is clamped up to 0.3, and R = 400 is clamped
        // down to 1.0.
        double n = class_3532.method_15350(R / 200.0D, 0.3D, 1.0D);   // spectacle scale: 1.0 at R >= 200, down to 0.3
        List<Shot> shots = new ArrayList<>();
        int climbEnd = 72;
        // The fall shot ends and the impact shot begins at this tick, and the crater tracking shot
        // runs from impact + 70 to 462.
        int impact = ShootingStar.IMPACT;

        // Cast: close on the raised hand.
        shots.add(Shot.cut(0, 8, (s, a, p) -> {
            class_243 feet = s.feet(a);
            class_243 present = s.frame(feet, 0.36D, 1.38D, 0.62D);    // the hand
            return new CameraPose(s.frame(feet, lerp(p, 1.35D, 1.2D), lerp(p, 1.7D, 1.6D), lerp(p, 2.1D, 1.85D)),
                    present, 40.0F, 0.0F);
        }));
        // Over the shoulder, the gaze coming down onto the target as the lens narrows.
        shots.add(Shot.cut(8, 30, (s, a, p) -> {
            class_243 feet = s.feet(a);
            class_243 at = s.target().method_1031(0.0D, lerp(p, 30.0D, 4.0D), 0.0D);
            return new CameraPose(s.frame(feet, 1.1D, 2.1D, -3.2D), at, (float) lerp(p, 58.0D, 30.0D), 0.0F);
        }));

        // Low beside the target, tilting up.
        shots.add(Shot.cut(30, 46, (s, a, p) -> {
            class_243 target = s.target();
            class_243 home = home(s, a);
            class_243 pos = target.method_1019(home.method_1021(lerp(p, 7.5D, 6.0D)))
                    .method_1019(side(home).method_1021(2.8D)).method_1031(0.0D, lerp(p, 1.0D, 1.4D), 0.0D);
            // Squaring p keeps the tilt slow at first: at p = 0.5 the look height is 0.3 + 23.7 ×
            // 0.25 ≈ 6.2.
            return new CameraPose(pos, target.method_1031(0.0D, lerp(p * p, 0.3D, 24.0D), 0.0D),
                    (float) lerp(p, 64.0D, 70.0D), (float) lerp(p, 0.0D, 4.0D));
        }));

        // The climb: eased straight up, looking back down at the target.
        shots.add(Shot.sweep(46, climbEnd, 3, (s, a, p) -> {
            class_243 target = s.target();
            class_243 home = home(s, a);
            // Rise is 6 at p = 0, 123.5 at p = 0.5 and 476 at p = 1, where the pull back along
            // home reaches 4 + 0.04 × 476 ≈ 23 blocks.
            double rise = 6.0D + 470.0D * p * p;
            double pull = 4.0D + rise * 0.04D;
            return new CameraPose(target.method_1019(home.method_1021(pull)).method_1031(0.0D, rise, 0.0D),
                    target, (float) lerp(p, 70.0D, 64.0D), 0.0F);
        }));
        // Held high above the target, looking out and up.
        shots.add(Shot.cut(climbEnd, 342, (s, a, p) -> {
            // Fixed 480 blocks above the target, looking 10 blocks along home and 40 blocks
            // higher.
            class_243 above = s.target().method_1031(0.0D, 480.0D, 0.0D);
            return new CameraPose(above,
                    above.method_1019(home(s, a).method_1021(10.0D)).method_1031(0.0D, 40.0D, 0.0D), 70.0F, 0.0F);
        }));

        // The fall: from the ground well off to the side, following the star down.
        shots.add(Shot.cut(342, impact, (s, a, p) -> {
            class_243 target = s.target();
            class_243 home = home(s, a);
            class_243 side = side(home);
            class_243 from = target.method_1019(home.method_1021(lerp(p, 150.0D, 135.0D))).method_1019(side.method_1021(22.0D))
                    .method_1031(0.0D, 2.5D, 0.0D);
            // Using sqrt(p) drops the gaze fast early: at p = 0.25 the look height is already 330
            // − 300 × 0.5 = 180.
            return new CameraPose(from,
                    target.method_1031(0.0D, lerp((float) Math.sqrt(p), 330.0D, 30.0D), 0.0D),
                    (float) lerp(p, 62.0D, 56.0D), (float) lerp(p, 2.0D, -2.0D));
        }));
        // Impact: high and wide beyond the crater rim.
        shots.add(Shot.cut(impact, impact + 22, (s, a, p) -> {
            class_243 target = s.target();
            class_243 home = home(s, a);
            // With R = 100 and n = 0.5 the camera starts 100 + 75 = 175 blocks back along home, 20
            // to the side and 75 up.
            class_243 from = target.method_1019(home.method_1021(R + lerp(p, 150.0D, 140.0D) * n))
                    .method_1019(side(home).method_1021(40.0D * n))
                    .method_1031(0.0D, lerp(p, 150.0D, 138.0D) * n, 0.0D);
            return new CameraPose(from, target.method_1031(0.0D, lerp(p, 70.0D, 90.0D) * n, 0.0D),
                    84.0F, (float) lerp(p, -3.0D, 0.0D));
        }));
        // Orbiting the blast from beyond the rim.
        shots.add(Shot.sweep(impact + 22, impact + 70, 6, (s, a, p) -> {
            class_243 target = s.target();
            class_243 home = home(s, a);
            class_243 from = target.method_1019(home.method_1021(R + 175.0D * n)).method_1031(0.0D, lerp(p, 95.0D, 175.0D) * n, 0.0D);
            // Swings the camera from −18° to +16° about the vertical through the target, keeping
            // its height.
            return new CameraPose(Subject.orbit(from, target, lerp(p, -18.0D, 16.0D)),
                    target.method_1031(0.0D, lerp(p, 130.0D, 230.0D) * n, 0.0D), (float) lerp(p, 76.0D, 80.0D), 0.0F);
        }));
        // Tracking along the crater edge, low, rolling across.
        shots.add(Shot.cut(impact + 70, 462, (s, a, p) -> {
            class_243 target = s.target();
            class_243 home = home(s, a);
            // The camera sits 16n outside the rim and slides from −24n to +24n sideways.
            class_243 edge = target.method_1019(home.method_1021(R + 16.0D * n));
            class_243 from = edge.method_1019(side(home).method_1021(lerp(p, -24.0D, 24.0D) * n))
                    .method_1031(0.0D, 4.0D, 0.0D);
            // The look point sits 30n inside the rim and sweeps the opposite way, from +30n to
            // −30n, so the view crosses the camera's path.
            class_243 look = target.method_1019(home.method_1021(R - 30.0D * n))
                    .method_1019(side(home).method_1021(lerp(p, 30.0D, -30.0D) * n))
                    .method_1031(0.0D, lerp(p, 30.0D, 90.0D) * n, 0.0D);
            return new CameraPose(from, look, 74.0F, (float) lerp(p, 6.0D, -6.0D));
        }));
        // High over the crater rim, looking down onto its centre.
        shots.add(Shot.cut(462, 494, (s, a, p) -> {
            class_243 target = s.target();
            class_243 home = home(s, a);
            class_243 from = target.method_1019(home.method_1021(R + lerp(p, 90.0D, 70.0D) * n))
                    .method_1019(side(home).method_1021(30.0D * n))
                    .method_1031(0.0D, lerp(p, 300.0D, 270.0D) * n, 0.0D);
            return new CameraPose(from, target.method_1031(0.0D, lerp(p, 40.0D, 0.0D) * n, 0.0D),
                    72.0F, (float) lerp(p, 0.0D, 6.0D));
        }));
        // Descending toward the rim, looking down into the crater.
        shots.add(Shot.sweep(494, 530, 8, (s, a, p) -> {
            class_243 target = s.target();
            class_243 home = home(s, a);
            class_243 from = target.method_1019(home.method_1021(R + lerp(p, 60.0D, 30.0D) * n))
                    .method_1019(side(home).method_1021(lerp(p, 20.0D, -10.0D) * n))
                    .method_1031(0.0D, lerp(p, 150.0D, 60.0D) * n, 0.0D);
            // The look point slides from 40n along home back to the target itself while sinking
            // from −40n to −110n below it.
            return new CameraPose(from, target.method_1019(home.method_1021(lerp(p, 40.0D, 0.0D) * n))
                    .method_1031(0.0D, lerp(p, -40.0D, -110.0D) * n, 0.0D),
                    (float) lerp(p, 78.0D, 72.0D), 0.0F);
        }));
        // Back beside the caster, looking down toward the crater.
        shots.add(Shot.sweep(530, 564, 10, (s, a, p) -> {
            class_243 feet = s.feet(a);
            // home points away from the target, so the camera is placed on the caster's far side
            // from the crater, backing off from 3.2 to 5 blocks.
            class_243 near = feet.method_1019(home(s, a).method_1021(lerp(p, 3.2D, 5.0D)))
                    .method_1019(side(home(s, a)).method_1021(lerp(p, 1.4D, 2.2D)))
                    .method_1031(0.0D, lerp(p, 1.9D, 2.8D), 0.0D);
            return new CameraPose(near, s.target().method_1031(0.0D, -70.0D, 0.0D), (float) lerp(p, 64.0D, 72.0D), 0.0F);
        }));
        return new Cutscene(subject, skill.tier, skill.title, skill.color, 0, shots).hardCut().fullFrame().priority(2);
    }
}
