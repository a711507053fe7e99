package cyou.rimuru.shootingstardemo.client.cinematic;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_3532;

/**
 * A world-space camera set-up: where the lens sits, where it looks, how
 * wide the slice it takes, and how far it rolls.
 */
@Environment(EnvType.CLIENT)
public record CameraPose(class_243 position, class_243 look, float fov, float roll) {

    /** Yaw in Minecraft's convention (0 = +Z, 90 = -X). */
    public float yaw() {
        // Forward runs from the lens to the look point. atan2(-x, z) gives 0 when facing +Z and 90
        // when facing -X, which matches the convention above.
        class_243 forward = look.method_1020(position);
        return (float) Math.toDegrees(Math.atan2(-forward.field_1352, forward.field_1350));
    }

    /** Pitch in Minecraft's convention (negative looks up). */
    public float pitch() {
        class_243 forward = look.method_1020(position);
        double horizontal = Math.sqrt(forward.field_1352 * forward.field_1352
                + forward.field_1350 * forward.field_1350);
        // Measuring against the horizontal length keeps pitch within -90..90. The sign flip makes
        // looking up negative.
        return (float) -Math.toDegrees(Math.atan2(forward.field_1351, horizontal));
    }

    /** Linear blend between this pose and another. */
    public CameraPose lerp(CameraPose other, float progress) {
        // All four fields blend with one progress: 0 gives this pose and 1 gives other. Position
        // and look point move in straight lines, so the view direction is not interpolated by
        // angle.
        return new CameraPose(
                position.method_35590(other.position, progress),
                look.method_35590(other.look, progress),
                class_3532.method_16439(progress, fov, other.fov),
                class_3532.method_16439(progress, roll, other.roll));
    }
}
