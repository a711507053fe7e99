/*
 * Records each class_4237 in TimeStretch.library once its constructor finishes. It also intercepts
 * method_19743: for paths TimeStretch.stretched accepts, it returns a future kept in the same
 * field_18944 map vanilla caches in, built by TimeStretch.load on the executor from
 * class_156.method_18349. Any other path falls through to vanilla.
 */
package cyou.rimuru.shootingstardemo.client.mixin;

import cyou.rimuru.shootingstardemo.client.fx.TimeStretch;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_4231;
import net.minecraft.class_4237;
import net.minecraft.class_5912;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hands the sound buffer library to TimeStretch, and serves stretched
 * sounds through TimeStretch in place of the originals.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_4237.class)
abstract class SoundBufferLibraryMixin {

	/**
	 * Handed to TimeStretch.load together with the requested path.
	 */
	@Shadow @Final private class_5912 field_18943;
	@Shadow @Final private Map<class_2960, CompletableFuture<class_4231>> field_18944;

	@Inject(method = "<init>", at = @At("TAIL"))
	private void shootingStarDemo$remember(class_5912 resources, CallbackInfo ci) {
		// This is a single static slot, so a library constructed later replaces the earlier one.
		TimeStretch.library = (class_4237) (Object) this;
	}

	/**
	 * Loads a stretched sound off the main thread and caches it like any
	 * other buffer.
	 */
	@Inject(method = "method_19743", at = @At("HEAD"), cancellable = true)
	private void shootingStarDemo$stretched(class_2960 path,
			CallbackInfoReturnable<CompletableFuture<class_4231>> cir) {
		// computeIfAbsent loads each path at most once per map. Later requests get the same
		// future, even one that completed with an exception.
		if (TimeStretch.stretched(path)) {
			cir.setReturnValue(field_18944.computeIfAbsent(path,
					id -> CompletableFuture.supplyAsync(
							() -> TimeStretch.load(field_18943, id), class_156.method_18349())));
		}
	}
}
