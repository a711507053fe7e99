package cyou.rimuru.shootingstardemo.client.fx;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * A casting pose chosen by an active FX: per-arm rotation targets for the right and left
 * arm, blended by {@code weight}. {@link #right} poses only the right arm and leaves the
 * left at {@link #KEEP}; {@link #both} poses both arms, the left mirrored as (x, -y, -z).
 */
@Environment(EnvType.CLIENT)
public record CasterPose(
        float rightX, float rightY, float rightZ,
        float leftX, float leftY, float leftZ,
        float weight
) {
    /** Sentinel marking an arm component as not posed. */
    public static final float KEEP = Float.NaN;

    /**
     * Only the weight changes; all six angles are kept, including KEEP components.
     */
    public CasterPose withWeight(float newWeight) {
        return new CasterPose(rightX, rightY, rightZ, leftX, leftY, leftZ, newWeight);
    }

    /** Only the right arm is posed; the left is left at {@link #KEEP}. */
    public static CasterPose right(float x, float y, float z) {
        // KEEP is NaN, so a consumer must test a component with Float.isNaN; comparing with ==
        // KEEP is always false.
        return new CasterPose(x, y, z, KEEP, KEEP, KEEP, 1f);
    }

    /** Two-handed cast: the left arm mirrors the right. */
    public static CasterPose both(float x, float y, float z) {
        // The left arm mirrors the right: same x, negated y and z.
        return new CasterPose(x, y, z, x, -y, -z, 1f);
    }
}
