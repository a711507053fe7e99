/*
 * After method_3129 fills in the input fields, clears all six booleans and both floats whenever
 * WhiteSpace.capturesInput() is true, so White Space holding the keys also holds the player still.
 */
package cyou.rimuru.shootingstardemo.client.mixin;

import cyou.rimuru.shootingstardemo.client.magic.WhiteSpace;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_743;
import net.minecraft.class_744;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Clears all movement input while White Space captures input.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_743.class)
abstract class KeyboardInputMixin extends class_744 {

	/**
	 * Running at TAIL means nothing later in method_3129 can set these fields again this call.
	 */
	@Inject(method = "method_3129", at = @At("TAIL"))
	private void shootingStarDemo$holdInWhiteSpace(boolean slow, float slowFactor, CallbackInfo ci) {
		if (!WhiteSpace.capturesInput()) {
			return;
		}
		field_3910 = false;
		field_3909 = false;
		field_3908 = false;
		field_3906 = false;
		field_3904 = false;
		field_3903 = false;
		field_3907 = 0.0F;
		field_3905 = 0.0F;
	}
}
