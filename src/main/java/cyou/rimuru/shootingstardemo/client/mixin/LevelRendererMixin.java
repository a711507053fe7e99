/*
 * Hooks three points of method_22710 on class_761, in call order. At HEAD it hands FxManager the
 * pose stack's top matrix and the projection. Just before the class_279 method_1258 call it calls
 * FxManager.beforePostChain. At RETURN it calls FxManager.render with the camera, so the effects
 * are drawn after a capture taken earlier in the same call.
 */
package cyou.rimuru.shootingstardemo.client.mixin;

import cyou.rimuru.shootingstardemo.client.fx.FxManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_757;
import net.minecraft.class_761;
import net.minecraft.class_765;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Brackets world rendering: captures the matrices up front, gets ready
 * before the post chain runs, and draws the effects once the world is
 * down.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_761.class)
abstract class LevelRendererMixin {

	@Inject(method = "method_22710", at = @At("HEAD"))
	private void shootingStarDemo$capture(class_4587 poseStack, float partialTick, long finishNanos,
										  boolean outline, class_4184 camera, class_757 gameRenderer,
										  class_765 lightTexture, Matrix4f projection, CallbackInfo ci) {
		// Read at HEAD, so this is the pose stack's top entry exactly as the caller passed it in.
		FxManager.capture(poseStack.method_23760().method_23761(), projection);
	}

	/**
	 * If no class_279 method_1258 call is reached in a frame, this hook is skipped while the HEAD
	 * and RETURN hooks still run.
	 */
	@Inject(method = "method_22710",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/class_279;method_1258(F)V"))
	private void shootingStarDemo$keepDepth(class_4587 poseStack, float partialTick, long finishNanos,
											boolean outline, class_4184 camera, class_757 gameRenderer,
											class_765 lightTexture, Matrix4f projection, CallbackInfo ci) {
		FxManager.beforePostChain();
	}

	@Inject(method = "method_22710", at = @At("RETURN"))
	private void shootingStarDemo$render(class_4587 poseStack, float partialTick, long finishNanos,
										 boolean outline, class_4184 camera, class_757 gameRenderer,
										 class_765 lightTexture, Matrix4f projection, CallbackInfo ci) {
		// A RETURN injection fires at every return point of method_22710.
		FxManager.render(camera, partialTick);
	}
}
