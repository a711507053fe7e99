package cyou.rimuru.shootingstardemo.client.cinematic;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;

/**
 * Where a cinematic subject stands, what it aims at and which way it faces. Shots
 * are authored in this frame of reference.
 */
@Environment(EnvType.CLIENT)
public interface Subject {

    /**
     * The subject's feet position for this frame at {@code partialTick}.
     */
    class_243 feet(float partialTick);

    /**
     * The point this subject is aiming at.
     */
    class_243 target();

    /**
     * The direction the subject faces.
     */
    class_243 forward();

    /**
     * Eye position: defaults to eye height (1.62 blocks) above the feet.
     */
    default class_243 eye(float partialTick) {
        // Uses the same partialTick as feet, so eye and feet stay in step within a frame.
        return feet(partialTick).method_1031(0.0D, 1.62D, 0.0D);
    }

    /**
     * {@link #forward()} turned a quarter turn about the vertical axis, flattened.
     */
    default class_243 right() {
        class_243 forward = forward();
        // The y component of forward is dropped without renormalizing. A pitched forward therefore
        // yields a right vector shorter than 1. For example, forward (0, 0, 1) gives (−1, 0, 0).
        return new class_243(-forward.field_1350, 0.0D, forward.field_1352);
    }

    /**
     * Side/up/ahead framing off any world anchor in the subject's frame.
     *
     * @return {@code anchor + right()·side + up + forward()·ahead}
     */
    default class_243 frame(class_243 anchor, double side, double up, double ahead) {
        class_243 fw = forward();
        class_243 rt = right();
        // side and ahead use only the horizontal parts of the unnormalized forward, so pitch
        // shortens them. up is always applied in whole blocks.
        return anchor.method_1031(rt.field_1352 * side + fw.field_1352 * ahead,
                up,
                rt.field_1350 * side + fw.field_1350 * ahead);
    }

    /**
     * A point offset from the target: {@code side} across, {@code up} above and
     * {@code forward} back toward the subject, along the horizontal line from the
     * feet to the target (or {@link #forward()} when the two nearly coincide).
     */
    default class_243 aroundTarget(float partialTick, double side, double up, double forward) {
        class_243 target = target();
        class_243 toTarget = target.method_1020(feet(partialTick));
        class_243 h = new class_243(toTarget.field_1352, 0.0D, toTarget.field_1350);
        // The cutoff is a squared length, 0.01 blocks horizontally, much tighter than the
        // one-block cutoff in the cutscene helpers. The forward fallback is used as returned, not
        // flattened.
        class_243 fw = h.method_1027() < 0.0001D ? forward() : h.method_1029();
        class_243 rt = new class_243(-fw.field_1350, 0.0D, fw.field_1352);
        // fw points from the feet to the target, so a positive forward value moves the point back
        // toward the subject.
        return target.method_1031(rt.field_1352 * side - fw.field_1352 * forward, up,
                rt.field_1350 * side - fw.field_1350 * forward);
    }

    /**
     * {@code point} rotated {@code degrees} about the vertical line through
     * {@code pivot}, height held.
     */
    static class_243 orbit(class_243 point, class_243 pivot, double degrees) {
        double a = Math.toRadians(degrees);
        double x = point.field_1352 - pivot.field_1352;
        double z = point.field_1350 - pivot.field_1350;
        // For example, a point 10 blocks along +x rotated 90° ends 10 blocks along +z from the
        // pivot.
        return new class_243(pivot.field_1352 + x * Math.cos(a) - z * Math.sin(a), point.field_1351,
                pivot.field_1350 + x * Math.sin(a) + z * Math.cos(a));
    }
}
