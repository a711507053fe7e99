package cyou.rimuru.shootingstardemo.client.cinematic;

import cyou.rimuru.shootingstardemo.client.fx.SevenStarsFx;
import cyou.rimuru.shootingstardemo.star.Dipper;
import cyou.rimuru.shootingstardemo.star.SevenStars;
import cyou.rimuru.shootingstardemo.star.StarSkill;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_310;

/**
 * Seven Stars cinematic: the cast, the gaze up into the Dipper, a fall shot and a
 * landing shot for each of the seven stars, then the link between them and the close.
 */
@Environment(EnvType.CLIENT)
public final class SevenStarsCutscenes {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private SevenStarsCutscenes() {
    }

    /**
     * p is not clamped here, so a p outside 0 to 1 extrapolates past a and b.
     */
    private static double lerp(float p, double a, double b) {
        return a + (b - a) * p;
    }

    /**
     * Horizontal unit direction from {@code centre} to the subject's feet; when the
     * subject stands within a block of it, the direction behind the subject instead.
     */
    private static class_243 home(Subject subject, float partial, class_243 centre) {
        // Points from centre out toward the subject, so multiplying by a positive distance places
        // a camera on the subject's side.
        class_243 toward = subject.feet(partial).method_1020(centre);
        class_243 flat = new class_243(toward.field_1352, 0.0D, toward.field_1350);
        // The squared length is below 1 when the subject is within one block horizontally. The
        // reversed forward is used there so the code never normalizes a near-zero vector.
        return flat.method_1027() < 1.0D ? subject.forward().method_1021(-1.0D) : flat.method_1029();
    }

    private static class_243 side(class_243 home) {
        // A quarter turn in the horizontal plane; for example, home (1, 0, 0) gives (0, 0, 1).
        return new class_243(-home.field_1350, 0.0D, home.field_1352);
    }

    /**
     * Pulls a camera position horizontally back toward the subject so it stays within
     * the render distance (at least 96 blocks), then lifts it above the local terrain.
     */
    private static class_243 near(Subject subject, float partial, class_243 pos) {
        class_243 feet = subject.feet(partial);
        class_243 lateral = new class_243(pos.field_1352 - feet.field_1352, 0.0D, pos.field_1350 - feet.field_1350);
        double horizontal = lateral.method_1033();
        // For example, a 12-chunk view gives 12 × 16 − 26 = 166 blocks, while a 6-chunk view gives
        // 70, which is raised to the 96 floor.
        double range = Math.max(96.0D, class_310.method_1551().field_1690.method_38521() * 16.0D - 26.0D);
        // Only the horizontal offset is shortened and the height is kept. Dividing by horizontal
        // is safe because it exceeds range, which is at least 96.
        class_243 pulledIn = horizontal <= range
                ? pos
                : new class_243(feet.field_1352 + lateral.field_1352 / horizontal * range, pos.field_1351,
                feet.field_1350 + lateral.field_1350 / horizontal * range);
        // The lift runs after the pull-in so it is measured in the column the camera finally
        // occupies.
        return Terrain.above(pulledIn, 2.5D);
    }

    /**
     * A pose looking at {@code target}, its position raised until the view of the
     * target is not blocked by terrain.
     */
    private static CameraPose seen(class_243 pos, class_243 target, float fov, float roll) {
        // Terrain may raise the position by up to 160 blocks, but it never lowers it.
        return new CameraPose(Terrain.sighted(pos, target, 160.0D), target, fov, roll);
    }

    /**
     * The average position of the seven star nodes.
     */
    private static class_243 centre(SevenStarsFx fx) {
        // Every call rebuilds the average from fx.node, so the centre follows the nodes as they
        // move frame by frame.
        class_243 c = class_243.field_1353;
        for (int i = 0; i < Dipper.COUNT; i++) {
            c = c.method_1019(fx.node(i));
        }
        return c.method_1021(1.0D / Dipper.COUNT);
    }

    /**
     * Build the Seven Stars choreography.
     */
    public static Cutscene sevenStars(Subject subject, SevenStarsFx fx) {
        double scale = fx.scale();
        StarSkill skill = StarSkill.SEVEN_STARS;
        List<Shot> shots = new ArrayList<>();

        // Tick markers. Most shot boundaries below are written relative to them, so moving one
        // shifts every shot built from it.
        int dissolve = 58;
        int back = 272;
        // — cast: close on the raised hand
        shots.add(Shot.cut(0, 8, (s, a, p) -> {
            class_243 feet = s.feet(a);
            class_243 present = s.frame(feet, 0.36D, 1.38D, 0.62D);
            return new CameraPose(s.frame(feet, lerp(p, 1.35D, 1.2D), lerp(p, 1.7D, 1.6D), lerp(p, 2.1D, 1.85D)),
                    present, 40.0F, 0.0F);
        }));
        // — pulled out wide and high behind the caster, looking toward the target
        shots.add(Shot.cut(8, 24, (s, a, p) -> {
            class_243 feet = s.feet(a);
            class_243 away = s.frame(feet, 4.0D, lerp(p, 28.0D, 44.0D), -lerp(p, 20.0D, 28.0D));
            return new CameraPose(away, s.target().method_1031(0.0D, -12.0D, 0.0D),
                    (float) lerp(p, 74.0D, 80.0D), 0.0F);
        }));
        // — low beside the caster, staring up into the sky above the stars' centre
        shots.add(Shot.sweep(24, dissolve - 6, 4, (s, a, p) -> {
            class_243 feet = s.feet(a);
            class_243 under = s.frame(feet, 1.2D, 1.9D, -1.6D);
            // The gaze climbs from 0.6 to the full Dipper.sky height over the shot.
            class_243 mouth = centre(fx).method_1031(0.0D, Dipper.sky(scale) * lerp(p, 0.6D, 1.0D), 0.0D);
            return new CameraPose(under, mouth, (float) lerp(p, 84.0D, 76.0D), (float) lerp(p, -4.0D, 6.0D));
        }));
        // — the camera rises from above the centre, eased, looking up
        shots.add(Shot.sweep(dissolve - 6, dissolve + 12, 3, (s, a, p) -> {
            class_243 chargeAt = centre(fx);
            // The rise is eased by p², so 20 blocks at p = 0, 125 at p = 0.5 and 440 at p = 1. The
            // next shot holds at 460.
            class_243 body = near(s, a, chargeAt.method_1031(0.0D,
                    20.0D + (420.0D * p * p), 0.0D));
            return new CameraPose(body, body.method_1031(0.0D, 100.0D, 12.0D), 76.0F, 0.0F);
        }));
        // — held high above the centre until the first star falls
        shots.add(Shot.cut(dissolve + 12, back, (s, a, p) -> {
            class_243 above = near(s, a, centre(fx).method_1031(0.0D, 460.0D, 0.0D));
            return new CameraPose(above,
                    above.method_1031(0.0D, 40.0D, 10.0D), 70.0F, 0.0F);
        }));
        // — the falls and their landings, one pair of shots per star
        for (int i = 0; i < Dipper.COUNT; i++) {
            int land = SevenStars.landTick(i);
            // A fall shot begins where the previous star's OUT shot ends (landing + 6); only the
            // first star starts from back.
            int fallFrom = i == 0 ? back : SevenStars.landTick(i - 1) + 6;
            // A per-iteration copy of i, because the lambda cannot capture the loop variable.
            final int ii = i;
            // IN: low beside the node's crater, following the star down to the ground.
            shots.add(Shot.cut(fallFrom, land, (s, a, p) -> {
                class_243 node = fx.node(ii);
                class_243 toward = home(s, a, node);
                double r = Dipper.craterRadius(ii, scale);
                class_243 vantage = near(s, a, node.method_1019(toward.method_1021(r + 48.0D))
                        .method_1019(side(toward).method_1021(40.0D)).method_1031(0.0D, 3.0D, 0.0D));
                // The gaze starts at full sky height and drops to 0 at p = 1; at p = 0.5 it is
                // about 0.59 of the sky. Math.max keeps the base non-negative if p passes 1.
                double reach = Dipper.sky(scale) * Math.pow(Math.max(1.0D - p, 0.0D), 0.75D);
                // Never look lower than a little above the node.
                class_243 mid = node.method_1031(0.0D, Math.max(reach * 0.85D, 14.0D * scale), 0.0D);
                return seen(vantage, mid, (float) lerp(p, 72.0D, 66.0D), (float) lerp(p, 2.0D, -2.0D));
            }));
            // OUT: the landed star in its crater, seen from higher up on the other flank.
            int until = (i < 6) ? SevenStars.landTick(i) + 6 : SevenStars.landTick(i) + 10;
            shots.add(Shot.cut(land, until, (s, a, p) -> {
                class_243 node = fx.node(ii);
                class_243 toward = home(s, a, node);
                double r = Dipper.craterRadius(ii, scale);
                // The negative multiplier puts this camera on the flank opposite the IN shot's
                // +40.
                class_243 vantageSide = side(toward).method_1021(-60.0D);
                class_243 vantage = near(s, a, node.method_1019(toward.method_1021(r * 1.25D + 30.0D))
                        .method_1019(vantageSide).method_1031(0.0D, 30.0D + (r * 0.35D), 0.0D));
                return seen(vantage, node.method_1031(0.0D, 6.0D * scale, 0.0D), (float) lerp(p, 76.0D, 80.0D), (float) lerp(p, -3.0D, 0.0D));
            }));
        }
        // Must equal the last OUT shot's end so no gap opens before the link shot.
        int linkFrom = SevenStars.landTick(6) + 10;
        // — wide and high, orbiting the centre of the seven stars
        shots.add(Shot.sweep(linkFrom, 440, 4, (s, a, p) -> {
            class_243 c = centre(fx);
            class_243 toward = home(s, a, c);
            class_243 away = c.method_1019(toward.method_1021(lerp(p, 260.0D, 220.0D))).method_1031(0.0D,
                    lerp(p, 150.0D, 180.0D), 0.0D);
            // The orbit is applied before near, so the render-distance clamp and terrain lift act
            // on the rotated position.
            return seen(near(s, a, Subject.orbit(away, c, lerp(p, -14.0D, 14.0D))),
                    c.method_1031(0.0D, -10.0D * scale, 0.0D), 78.0F, 0.0F);
        }));
        // — further out and to the side, the gaze climbing above the centre
        shots.add(Shot.cut(440, 476, (s, a, p) -> {
            class_243 c = centre(fx);
            class_243 toward = home(s, a, c);
            class_243 away = c.method_1019(toward.method_1021(lerp(p, 300.0D, 260.0D)))
                    .method_1019(side(toward).method_1021(80.0D)).method_1031(0.0D, lerp(p, 110.0D, 140.0D), 0.0D);
            return seen(near(s, a, away), c.method_1031(0.0D, lerp(p, 150.0D, 260.0D) * scale, 0.0D),
                    88.0F, (float) lerp(p, -3.0D, 3.0D));
        }));
        // — close on the fifth star's crater, the gaze rising out of it (eased by p²)
        shots.add(Shot.sweep(476, 526, 8, (s, a, p) -> {
            // Index 4, the fifth star, is hard-coded here and in craterRadius below.
            class_243 node = fx.node(4);
            class_243 toward = home(s, a, node);
            double r = Dipper.craterRadius(4, scale);
            class_243 vantage = node.method_1019(toward.method_1021(r * lerp(p, 0.8D, 0.6D)))
                    .method_1019(side(toward).method_1021(lerp(p, 30.0D, 50.0D)))
                    .method_1031(0.0D, lerp(p, 24.0D, 48.0D), 0.0D);
            return seen(near(s, a, vantage), node.method_1031(0.0D,
                    lerp(p * p, 10.0D, 220.0D) * scale, 0.0D), (float) lerp(p, 70.0D, 80.0D), 0.0F);
        }));
        // — back beside the caster, pulling away while looking up over the centre
        shots.add(Shot.sweep(526, 556, 10, (s, a, p) -> {
            class_243 feet = s.feet(a);
            // Negated so the result points from the subject toward the centre. The −lerp
            // multiplier then sets the camera on the subject's far side from the centre.
            class_243 toward = home(s, a, centre(fx)).method_1021(-1.0D);
            class_243 looked = feet.method_1019(toward.method_1021(-lerp(p, 3.2D, 5.0D)))
                    .method_1019(side(toward).method_1021(lerp(p, 1.4D, 2.2D)))
                    .method_1031(0.0D, lerp(p, 1.9D, 2.8D), 0.0D);
            return new CameraPose(looked, centre(fx).method_1031(0.0D, 60.0D * scale, 0.0D),
                    (float) lerp(p, 64.0D, 72.0D), 0.0F);
        }));
        return new Cutscene(subject, skill.tier, skill.title, skill.color, 0, shots)
                .hardCut().fullFrame().priority(2);
    }

}
