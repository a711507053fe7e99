package cyou.rimuru.shootingstardemo.client.cinematic;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_638;

/**
 * Camera-collision helpers that keep cinematic cameras out of terrain.
 */
@Environment(EnvType.CLIENT)
public final class Terrain {
    private Terrain() {
    }

    /**
     * Floats {@code pos} at least {@code margin} blocks above the motion-blocking roof of
     * its column; no-op for an empty column or with no loaded world.
     */
    public static class_243 above(class_243 pos, double margin) {
        class_638 level = class_310.method_1551().field_1687;
        if (level == null) {
            return pos;
        }

        // Looks up the heightmap at the floored block coordinates of pos.
        int top = level.method_8624(class_2902.class_2903.field_13197, class_3532.method_15357(pos.field_1352),
                class_3532.method_15357(pos.field_1350));
        // A height at or just above the world bottom is treated as a column with nothing in it.
        if (top <= level.method_31607() + 1) {
            return pos;
        }

        // Only raises; a pos already high enough is returned as is.
        return pos.field_1351 < top + margin ? new class_243(pos.field_1352, top + margin, pos.field_1350) : pos;
    }

    /**
     * Raises {@code pos} in 6-block steps, up to {@code range} blocks, until the line
     * toward the point {@code lookAt} is not blocked by a block, or is blocked only
     * within 6 blocks of it. Returns {@code pos} unchanged when no step qualifies or
     * there is no world or camera entity.
     */
    public static class_243 sighted(class_243 pos, class_243 lookAt, double range) {
        class_638 level = class_310.method_1551().field_1687;
        if (level == null) {
            return pos;
        }

        // The raycast needs an entity. The camera entity is preferred, with the player as the
        // fallback.
        class_1297 entity = class_310.method_1551().method_1560() != null
                ? class_310.method_1551().method_1560() : class_310.method_1551().field_1724;
        if (entity == null) {
            return pos;
        }

        // The first try at 0 returns an unblocked pos unchanged; a range of 160 allows 27 tries.
        for (double raised = 0.0D; raised <= range; raised += 6.0D) {
            class_243 at = pos.method_1031(0.0D, raised, 0.0D);
            class_239 ray = level.method_17742(new class_3959(at, lookAt,
                    class_3959.class_3960.field_23142, class_3959.class_242.field_1348, entity));
            // 36 is 6 squared, compared against the squared distance from the hit to the look
            // point. A hit that close still counts as a clear view.
            if (ray.method_17783() != class_239.class_240.field_1332 || ray.method_17784().method_1025(lookAt) < 36.0D) {
                return at;
            }
        }

        // Returns the original position, not the highest step tried.
        return pos;
    }
}
