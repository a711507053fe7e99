/*
 * At HEAD of method_4850, while FxManager.silenced() is true, returns 0.0001F for every non-null
 * class_3419 except field_15248 and field_15250, skipping vanilla's own value. Otherwise vanilla
 * runs unchanged.
 */
package cyou.rimuru.shootingstardemo.client.mixin;

import cyou.rimuru.shootingstardemo.client.fx.FxManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1140;
import net.minecraft.class_3419;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Turns sound categories down to almost nothing while the effects call
 * for silence; two categories are left alone.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_1140.class)
abstract class SoundEngineMixin {

	@Inject(method = "method_4850", at = @At("HEAD"), cancellable = true)
	private void shootingStarDemo$hush(@Nullable class_3419 source, CallbackInfoReturnable<Float> cir) {
		// A null source, or either exempt category, gets vanilla's value.
		if (!FxManager.silenced() || source == null
				|| source == class_3419.field_15248
				|| source == class_3419.field_15250) {
			return;
		}
		// Small but nonzero, and returned without consulting vanilla at all.
		cir.setReturnValue(0.0001F);
	}
}
