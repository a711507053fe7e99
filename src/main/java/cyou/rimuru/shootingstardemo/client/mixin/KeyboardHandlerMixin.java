package cyou.rimuru.shootingstardemo.client.mixin;

import cyou.rimuru.shootingstardemo.client.magic.WhiteSpace;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_309;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While White Space captures input, key presses go to it instead of the
 * game, without opening a screen.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_309.class)
abstract class KeyboardHandlerMixin {

	@Inject(method = "method_1466", at = @At("HEAD"), cancellable = true)
	private void shootingStarDemo$whiteSpace(long window, int key, int scancode, int action,
											 int modifiers, CallbackInfo ci) {
		class_310 mc = class_310.method_1551();
		// GLFW_RELEASE always passes through, as do keys for other windows and everything while
		// field_1755 is non-null.
		if (action == GLFW.GLFW_RELEASE
				|| window != mc.method_22683().method_4490() || mc.field_1755 != null) {
			return;
		}
		if (!WhiteSpace.capturesInput()) {
			return;
		}
		// Keys F2..F25, the two option bindings checked here, and
		// anything while F3 is held still reach vanilla.
		if (key >= GLFW.GLFW_KEY_F2 && key <= GLFW.GLFW_KEY_F25
				|| mc.field_1690.field_1835.method_1417(key, scancode)
				|| mc.field_1690.field_1836.method_1417(key, scancode)
				|| class_3675.method_15987(window, GLFW.GLFW_KEY_F3)) {
			return;
		}
		// Only GLFW_PRESS goes to WhiteSpace.key, but any other nonzero action that gets this far is
		// still cancelled, so vanilla never sees it.
		if (action == GLFW.GLFW_PRESS) {
			WhiteSpace.key(key, scancode, modifiers);
		}
		ci.cancel();
	}
}
