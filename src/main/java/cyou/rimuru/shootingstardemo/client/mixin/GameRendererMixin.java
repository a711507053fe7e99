package cyou.rimuru.shootingstardemo.client.mixin;

import cyou.rimuru.shootingstardemo.client.cinematic.CutsceneDirector;
import cyou.rimuru.shootingstardemo.client.fx.FxManager;
import cyou.rimuru.shootingstardemo.client.magic.WhiteSpace;
import cyou.rimuru.shootingstardemo.client.render.Watermark;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets the whole frame shake, and re-aims the view while a cinematic
 * has it.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
abstract class GameRendererMixin {

	/** Shakes the whole frame while effects call for it. */
	@Inject(method = "method_3198", at = @At("HEAD"))
	private void shootingStarDemo$shake(class_4587 pose, float partialTick, CallbackInfo ci) {
		// Runs at HEAD, so the shake is in the pose before anything else in the method draws with
		// it.
		FxManager.applyShake(pose, partialTick);
	}

	/**
	 * Swaps in a cinematic's own field of view.
	 */
	@Inject(method = "method_3196", at = @At("RETURN"), cancellable = true)
	private void shootingStarDemo$cinematicFov(class_4184 camera, float partialTick, boolean useFovSetting,
											   CallbackInfoReturnable<Double> cir) {
		// Only calls with useFovSetting true are changed; the other calls keep the vanilla value.
		// The vanilla result is handed to the director, narrowed to float and widened back to
		// double.
		if (useFovSetting && CutsceneDirector.active()) {
			cir.setReturnValue((double) CutsceneDirector.fov(cir.getReturnValue().floatValue()));
		}
	}

	/**
	 * Keeps the held item off screen during a cinematic, and while White
	 * Space has the screen covered.
	 */
	@Inject(method = "method_3172", at = @At("HEAD"), cancellable = true)
	private void shootingStarDemo$hideHand(class_4587 pose, class_4184 camera,
										   float partialTick, CallbackInfo ci) {
		// Cancelling at HEAD skips the whole held item pass for this frame.
		if (CutsceneDirector.active() || WhiteSpace.covered()) {
			ci.cancel();
		}
	}

	/**
	 * Draws the watermark at the end of every frame.
	 */
	@Inject(method = "method_3192", at = @At("RETURN"))
	private void shootingStarDemo$frameMark(float partialTick, long timeSlice, boolean renderLevel,
											CallbackInfo ci) {
		// Runs at RETURN, so the watermark lands over everything this method drew.
		Watermark.draw();
	}
}
