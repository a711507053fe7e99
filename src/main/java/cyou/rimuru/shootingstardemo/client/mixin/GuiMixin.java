package cyou.rimuru.shootingstardemo.client.mixin;

import cyou.rimuru.shootingstardemo.client.cinematic.CutsceneDirector;
import cyou.rimuru.shootingstardemo.client.fx.FxManager;
import cyou.rimuru.shootingstardemo.client.magic.WhiteSpace;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_329;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets White Space prepare before the HUD draws, and replaces the whole
 * HUD while a cinematic hides it.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
abstract class GuiMixin {

	/**
	 * beforeHud is called with no condition, so it never depends on capture or cinematic state.
	 */
	@Inject(method = "method_1753", at = @At("HEAD"))
	private void shootingStarDemo$whiteSpaceMirror(class_332 graphics, float partialTick, CallbackInfo ci) {
		WhiteSpace.beforeHud();
	}

	/**
	 * Draws the film overlay and the cinematic's own HUD in place of the
	 * vanilla one.
	 */
	@Inject(method = "method_1753", at = @At("HEAD"), cancellable = true)
	private void shootingStarDemo$film(class_332 graphics, float partial, CallbackInfo ci) {
		// Both overlays draw before the cancel. After it none of the vanilla HUD draws, so
		// anything still wanted on screen must come from these two calls.
		if (CutsceneDirector.hideHud()) {
			FxManager.renderFilmHud(graphics, partial);
			CutsceneDirector.renderHud(graphics, partial);
			ci.cancel();
		}
	}
}
