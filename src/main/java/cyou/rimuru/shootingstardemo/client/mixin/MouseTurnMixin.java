package cyou.rimuru.shootingstardemo.client.mixin;

import cyou.rimuru.shootingstardemo.client.magic.WhiteSpace;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Lets White Space limit how far the mouse turns the player.
 *
 * The yaw hook computes both limited values and keeps the pitch for the
 * pitch hook, which runs next on the same call.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_312.class)
abstract class MouseTurnMixin {

	/**
	 * NaN means no pitch is waiting. Any other value was stored by the yaw hook for the pitch
	 * hook.
	 */
	@Unique private double shootingStarDemo$pitch = Double.NaN;

	@ModifyArg(method = "method_1606",
			at = @At(value = "INVOKE",
					target = "Lnet/minecraft/class_746;method_5872(DD)V"),
			index = 0)
	private double shootingStarDemo$whiteSpaceYaw(final double dx, final double dy) {
		if (!WhiteSpace.capturesInput()) {
			// This resets to NaN, so the pitch hook falls back to the vanilla dy.
			shootingStarDemo$pitch = Double.NaN;
			return dx;
		}
		double[] turn = WhiteSpace.limitTurn(dx, dy);
		// Both hooks change arguments of the same call, index 0 before index 1, so this value is
		// used on the same call.
		shootingStarDemo$pitch = turn[1];
		return turn[0];
	}

	@ModifyArg(method = "method_1606",
			at = @At(value = "INVOKE",
					target = "Lnet/minecraft/class_746;method_5872(DD)V"),
			index = 1)
	private double shootingStarDemo$whiteSpacePitch(final double dx, final double dy) {
		double pitch = shootingStarDemo$pitch;
		// Cleared after reading, so a stored value can never carry into a later call.
		shootingStarDemo$pitch = Double.NaN;
		return Double.isNaN(pitch) ? dy : pitch;
	}
}
