package cyou.rimuru.shootingstardemo.client.mixin;

import cyou.rimuru.shootingstardemo.client.magic.WhiteSpace;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_312;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Routes mouse clicks and scrolling to White Space while it captures
 * input.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_312.class)
abstract class MouseHandlerMixin {

	@Inject(method = "method_1601", at = @At("HEAD"), cancellable = true)
	private void shootingStarDemo$whiteSpaceClick(long window, int button, int action, int modifiers,
												  CallbackInfo ci) {
		class_310 mc = class_310.method_1551();
		// GLFW_RELEASE reaches WhiteSpace.release before any other check, even with a screen open or
		// capture off, so a release is never missed.
		if (action == GLFW.GLFW_RELEASE && window == mc.method_22683().method_4490()) {
			WhiteSpace.release(button);
		}
		// Only GLFW_PRESS on the game window, with no field_1755 and a null method_18506, can be
		// routed.
		if (action != GLFW.GLFW_PRESS || window != mc.method_22683().method_4490() || mc.field_1755 != null
				|| mc.method_18506() != null) {
			return;
		}
		if (!WhiteSpace.capturesInput()) {
			return;
		}
		if (!mc.field_1729.method_1613()) {
			mc.field_1729.method_1612();
		}
		WhiteSpace.click(button, modifiers);
		ci.cancel();
	}

	@Inject(method = "method_1598", at = @At("HEAD"), cancellable = true)
	private void shootingStarDemo$whiteSpaceScroll(long window, double xOffset, double yOffset,
												   CallbackInfo ci) {
		class_310 mc = class_310.method_1551();
		// Scroll only checks the window and field_1755. Only yOffset is passed on; xOffset is
		// dropped.
		if (window != mc.method_22683().method_4490() || mc.field_1755 != null) {
			return;
		}
		if (!WhiteSpace.capturesInput()) {
			return;
		}
		WhiteSpace.scroll(yOffset);
		ci.cancel();
	}
}
