package cyou.rimuru.shootingstardemo.client.mixin;

import cyou.rimuru.shootingstardemo.client.magic.WhiteSpaceFonts;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1044;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Forces linear filtering on the textures WhiteSpaceFonts wants smoothed,
 * leaving every other texture's filter as requested.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_1044.class)
abstract class GlyphFilterMixin {

	@ModifyVariable(method = "method_4527", at = @At("HEAD"), argsOnly = true, ordinal = 0)
	private boolean shootingStarDemo$smoothWhiteSpace(boolean blur) {
		// This can only turn blur on, never off. A true request passes straight through, and only
		// a false one is checked against WhiteSpaceFonts.
		return blur
				|| WhiteSpaceFonts.smooth((class_1044) (Object) this);
	}
}
