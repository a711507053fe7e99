/*
 * Builds the Gungnir cutscene as a list of shots, each a lambda that recomputes a CameraPose from
 * the Subject every frame. Most shots place the lens relative to the target using two horizontal
 * unit vectors: home, pointing from the target toward the subject, and side, perpendicular to it.
 * Distances in the later shots are multiplied by K, taken from the effect's scale, and the ring
 * shots sit at a distance fixed once from the effect radius. The shots tile one timeline that ends
 * boom + 134 ticks after the cast.
 */
package cyou.rimuru.shootingstardemo.client.cinematic;

import cyou.rimuru.shootingstardemo.client.fx.GungnirFx;
import cyou.rimuru.shootingstardemo.star.Gungnir;
import cyou.rimuru.shootingstardemo.star.StarSkill;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;

/**
 * Cutscene for the Gungnir skill. Every camera beat is computed live from the
 * subject's position and target, scaled by the tracked {@link GungnirFx}.
 */
@Environment(EnvType.CLIENT)
public final class GungnirCutscenes {
    /**
     * Holds only static builders, so it is never instantiated.
     */
    private GungnirCutscenes() {
    }

    /**
     * Takes progress first and does not clamp it; for example, lerp(0.5, 8, 6.5) gives 7.25.
     */
    private static double lerp(float progress, double from, double to) {
        return from + (to - from) * progress;
    }

    /**
     * Horizontal direction from the target toward the subject's feet, or
     * backwards along the subject's facing when it stands almost on the target.
     */
    private static class_243 home(Subject subject, float partial) {
        // The height difference is dropped so the direction stays level; for example, d = (3, 5,
        // 4) flattens to (3, 0, 4), whose squared length is 25, and it normalizes to (0.6, 0,
        // 0.8).
        class_243 d = subject.feet(partial).method_1020(subject.target());
        class_243 flat = new class_243(d.field_1352, 0, d.field_1350);
        // A squared length under 1 means the subject is within one block horizontally, where
        // normalizing would be unstable, so the reversed facing is used instead.
        return flat.method_1027() < 1 ? subject.forward().method_1021(-1) : flat.method_1029();
    }

    private static class_243 side(class_243 dir) {
        // Rotates a quarter turn in the horizontal plane, (x, z) to (-z, x); for example, (0.6, 0,
        // 0.8) becomes (-0.8, 0, 0.6), with a dot product of 0.
        return new class_243(-dir.field_1350, 0, dir.field_1352);
    }

    // --- Gungnir -----------------------------------------------------------------

    public static Cutscene gungnir(Subject subject, GungnirFx fx) {
        StarSkill skill = StarSkill.GUNGNIR;
        List<Shot> shots = new ArrayList<>();
        int space = 62;
        int back = 300;
        int impact = Gungnir.IMPACT;
        // boom lands 19 ticks after impact, so the three ring cuts last 7, 6 and 6 ticks.
        int boom = impact + 19;

        // The 0.3 floor keeps scaled distances from collapsing; for example, a scale of 0.1 still
        // places the low wide shot 160 × 0.3 = 48 blocks out.
        double K = Math.max(fx.scale, 0.3);
        // Computed once here, so later changes to fx.R do not move the ring shots.
        double ringDistance = Gungnir.front(boom, fx.R);

        // Close-up on the hand.
        shots.add(Shot.cut(0, 8, (s, partial, progress) -> {
            class_243 feet = s.feet(partial);
            class_243 hand = s.frame(feet, 0.36, 1.38, 0.62);
            return new CameraPose(s.frame(feet, lerp(progress, 1.35, 1.2),
                    lerp(progress, 1.7, 1.6), lerp(progress, 2.1, 1.85)), hand, 40, 0);
        }));
        // Over the shoulder, tilting down onto the target.
        shots.add(Shot.cut(8, 28, (s, partial, progress) -> {
            class_243 feet = s.feet(partial);
            // The look point drops from 24 to 3 above the target while the FOV narrows from 60 to
            // 34, tilting down and zooming in at once.
            class_243 at = s.target().method_1031(0, lerp(progress, 24, 3), 0);
            return new CameraPose(s.frame(feet, 1.1, 2.2, -3.3), at,
                    (float) lerp(progress, 60, 34), 0);
        }));
        shots.add(Shot.cut(28, 44, (s, partial, progress) -> {
            class_243 t = s.target();
            class_243 h = home(s, partial);
            class_243 pos = t.method_1019(h.method_1021(lerp(progress, 8, 6.5)))
                    .method_1019(side(h).method_1021(3)).method_1031(0, lerp(progress, 1, 1.3), 0);
            // The look height follows progress squared, so the tilt up starts slowly; at progress
            // 0.5 it is 2 + 158 × 0.25 = 41.5.
            return new CameraPose(Terrain.above(pos, 2.5),
                    t.method_1031(0, lerp(progress * progress, 2, 160), 0),
                    (float) lerp(progress, 62, 72), (float) lerp(progress, 0, -3));
        }));
        // Rising high above the target while looking down at it.
        shots.add(Shot.sweep(44, space + 4, 3, (s, partial, progress) -> {
            class_243 t = s.target();
            class_243 h = home(s, partial);
            // The climb is quadratic, reaching 126 at the midpoint and 486 at the end, where the
            // backward offset is 4 + 486 × 0.04 ≈ 23.4.
            double up = 6 + 480 * progress * progress;
            return new CameraPose(
                    t.method_1019(h.method_1021(4 + up * 0.04)).method_1031(0, up, 0), t,
                    (float) lerp(progress, 72, 64), 0);
        }));
        // Holding far above the target.
        shots.add(Shot.cut(space + 4, back, (s, partial, progress) -> {
            // Held at 480, just under the sweep's final height, looking 10 out along home and 40
            // higher.
            class_243 above = s.target().method_1031(0, 480, 0);
            return new CameraPose(above,
                    above.method_1019(home(s, partial).method_1021(10)).method_1031(0, 40, 0), 70, 0);
        }));
        // Low and wide by the target, following the descent down to impact.
        shots.add(Shot.cut(back, impact, (s, partial, progress) -> {
            class_243 t = s.target();
            class_243 h = home(s, partial);
            float e = progress * progress;
            // The look height is capped at 520 until fall drops below it, which needs (1 −
            // progress)^0.75 under about 0.056, so only the last 2% or so of the shot. There it
            // falls to 20 × 0.8 = 16 at progress 1.
            double fall = 20 + 9000 * Math.pow(Math.max(1 - progress, 0), 0.75);
            class_243 pos = t.method_1019(h.method_1021(lerp(progress, 160, 150) * K))
                    .method_1019(side(h).method_1021(20 * K)).method_1031(0, 2.5, 0);
            return new CameraPose(Terrain.above(pos, 2.5),
                    t.method_1031(0, Math.min(fall, 520) * lerp(e, 0.95, 0.8), 0),
                    (float) lerp(progress, 64, 58), (float) lerp(progress, 2, -1));
        }));
        // Quick cuts around the impact point at the ring distance.
        shots.add(Shot.cut(impact, impact + 7, (s, partial, progress) -> {
            class_243 t = s.target();
            class_243 h = home(s, partial);
            // These cuts use the same ringDistance along home. Only their side and height
            // offsets change, scaled by K.
            class_243 pos = t.method_1019(h.method_1021(ringDistance))
                    .method_1019(side(h).method_1021(-50 * K)).method_1031(0, lerp(progress, 390, 370) * K, 0);
            // The look point sits 50 × K toward the subject along home and 10 up, so the camera
            // looks down across the ring from 390 × K high.
            return new CameraPose(Terrain.above(pos, 2.5),
                    t.method_1019(h.method_1021(50 * K)).method_1031(0, 10, 0),
                    (float) lerp(progress, 74, 78), (float) lerp(progress, -4, -6));
        }));
        shots.add(Shot.cut(impact + 7, impact + 13, (s, partial, progress) -> {
            class_243 t = s.target();
            class_243 h = home(s, partial);
            // This cut moves 18 × K farther out, to the opposite side, and drops to 3 above the
            // target.
            class_243 pos = t.method_1019(h.method_1021(ringDistance + 18 * K))
                    .method_1019(side(h).method_1021(46 * K)).method_1031(0, 3, 0);
            return new CameraPose(Terrain.above(pos, 2.5),
                    t.method_1031(0, lerp(progress, 240, 300), 0),
                    (float) lerp(progress, 76, 80), (float) lerp(progress, 5, 3));
        }));
        shots.add(Shot.cut(impact + 13, boom, (s, partial, progress) -> {
            class_243 t = s.target();
            class_243 h = home(s, partial);
            class_243 pos = t.method_1019(h.method_1021(ringDistance))
                    .method_1019(side(h).method_1021(12 * K)).method_1031(0, 5, 0);
            return new CameraPose(Terrain.above(pos, 2.5),
                    t.method_1031(0, lerp(progress, 30, 20), 0),
                    (float) lerp(progress, 66, 72), 0);
        }));
        // Detonation: rising away from the impact point, then a wide pull-in.
        shots.add(Shot.sweep(boom, boom + 40, 2, (s, partial, progress) -> {
            class_243 t = s.target();
            class_243 h = home(s, partial);
            // The side offset starts at 12 × K, matching the previous cut, while the height grows
            // with progress squared from 5 × K to 48 × K.
            class_243 pos = t.method_1019(h.method_1021(ringDistance - 4 * progress * K))
                    .method_1019(side(h).method_1021(lerp(progress, 12, 20) * K))
                    .method_1031(0, lerp(progress * progress, 5, 48) * K, 0);
            return new CameraPose(Terrain.above(pos, 2.5),
                    t.method_1031(0, lerp(progress, 20, 70), 0),
                    (float) lerp(progress, 72, 66), (float) lerp(progress, -2, 0));
        }));
        shots.add(Shot.sweep(boom + 40, boom + 100, 8, (s, partial, progress) -> {
            class_243 t = s.target();
            class_243 h = home(s, partial);
            // The camera pulls in from 200 × K to 105 × K while the look point rises quadratically
            // to 300.
            class_243 pos = t.method_1019(h.method_1021(lerp(progress, 200, 105) * K))
                    .method_1019(side(h).method_1021(lerp(progress, -40, -22) * K))
                    .method_1031(0, lerp(progress, 14, 34), 0);
            return new CameraPose(Terrain.above(pos, 2.5),
                    t.method_1031(0, lerp(progress * progress, 40, 300), 0),
                    (float) lerp(progress, 62, 76), 0);
        }));
        // Back beside the subject, looking up above the target.
        shots.add(Shot.sweep(boom + 100, boom + 134, 10, (s, partial, progress) -> {
            class_243 feet = s.feet(partial);
            class_243 h = home(s, partial);
            // Because home points away from the target, moving along it from the feet keeps the
            // lens on the subject's far side, looking past them at the point 90 above the target.
            class_243 pos = feet.method_1019(h.method_1021(lerp(progress, 3.2, 5)))
                    .method_1019(side(h).method_1021(lerp(progress, 1.4, 2.2)))
                    .method_1031(0, lerp(progress, 1.9, 2.8), 0);
            return new CameraPose(Terrain.above(pos, 2.5),
                    s.target().method_1031(0, 90, 0),
                    (float) lerp(progress, 64, 72), 0);
        }));
        // hardCut sets full weight from the first frame, fullFrame drops the bars for a skip hint,
        // and priority 2 outranks the default 1 when the director arbitrates.
        return new Cutscene(subject, skill.tier, skill.title, skill.color, 0, shots)
                .hardCut().fullFrame().priority(2);
    }
}
