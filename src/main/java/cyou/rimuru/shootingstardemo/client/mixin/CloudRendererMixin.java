package cyou.rimuru.shootingstardemo.client.mixin;

import cyou.rimuru.shootingstardemo.client.fx.CloudHoles;

import java.nio.ByteBuffer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_4063;
import net.minecraft.class_9955;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Punches holes into the vanilla clouds: every cell that {@link CloudHoles}
 * reports as cleared is simply never drawn.
 */
@Mixin(class_9955.class)
@Environment(EnvType.CLIENT)
abstract class CloudRendererMixin {

    @Shadow private boolean field_53052;
    @Shadow private class_9955.class_9957 field_53057;

    @Unique private double shootingStarDemo$x0;
    @Unique private double shootingStarDemo$z0;
    @Unique private long shootingStarDemo$time;

    /**
     * With require = 0, a missing target skips this hook without failing. The origin and time
     * fields then keep their default of zero.
     */
    @Inject(method = "method_62168", at = @At("HEAD"), require = 0)
    private void shootingStarDemo$holes(int color, class_4063 status, float cloudHeight, class_243 cameraPos,
                                        long timeGameTime, float ticks, CallbackInfo ci) {
        // field_53052 is only ever set here, never cleared, and only when CloudHoles.rebuild
        // returns true.
        if (CloudHoles.rebuild(timeGameTime)) {
            field_53052 = true;
        }
        var key = field_53057;
        // Without field_53057 there is nothing to align to, so the origin and time from the
        // previous frame stay in place.
        if (key == null) return;
        // Same cell origin as vanilla's cloud scrolling, kept for the per-cell check below.
        float scroll = (float) (timeGameTime % (key.comp_3007() * 400L)) + ticks;
        double x0 = cameraPos.field_1352 + scroll * 0.03F;
        double z0 = cameraPos.field_1350 + 3.96F;
        double sizeX = key.comp_3007() * 12.0;
        double sizeZ = key.comp_3008() * 12.0;
        // Wraps x0 and z0 into [0, size). For example, sizeX 3072 and x0 = -10 give 3062.
        x0 -= class_3532.method_15357(x0 / sizeX) * sizeX;
        z0 -= class_3532.method_15357(z0 / sizeZ) * sizeZ;
        int cx0 = class_3532.method_15357(x0 / 12.0F);
        int cz0 = class_3532.method_15357(z0 / 12.0F);
        // This is the world coordinate of the cell origin. The float maths repeats the same
        // rounding, so cell edges line up with the drawn cells.
        shootingStarDemo$x0 = cameraPos.field_1352 - (float) (x0 - cx0 * 12.0F);
        shootingStarDemo$z0 = cameraPos.field_1350 - (float) (z0 - cz0 * 12.0F);
        // The stored time lets the per-cell check use the same game time as the origin above.
        shootingStarDemo$time = timeGameTime;
    }

    /** Skips a cloud cell whose center has been cleared. */
    @Inject(method = "method_72155", at = @At("HEAD"), cancellable = true, require = 0)
    private void shootingStarDemo$punched(@Coerce Object relative, ByteBuffer buffer, int cellX, int cellZ, boolean fancy,
                                          int offsetX, int width, int offsetZ, int height, long[] cells, CallbackInfo ci) {
        // Returns early with no holes, so the origin fields are not read at all.
        if (!CloudHoles.any()) return;
        // Adding 6.0, half a 12-block cell, samples the cell center. offsetX and offsetZ count
        // cells from the stored origin.
        double wx = shootingStarDemo$x0 + offsetX * 12.0 + 6.0;
        double wz = shootingStarDemo$z0 + offsetZ * 12.0 + 6.0;
        if (CloudHoles.cleared(wx, wz, shootingStarDemo$time)) {
            ci.cancel();
        }
    }
}
