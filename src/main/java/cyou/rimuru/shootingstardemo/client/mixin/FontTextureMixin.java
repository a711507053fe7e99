package cyou.rimuru.shootingstardemo.client.mixin;

import cyou.rimuru.shootingstardemo.client.magic.WhiteSpaceFonts;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1044;
import net.minecraft.class_1060;
import net.minecraft.class_2960;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Notes every texture as it gets registered, so the White Space font
 * atlases can be found again later.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_1060.class)
abstract class FontTextureMixin {

	@Inject(method = "method_4616", at = @At("HEAD"))
	private void shootingStarDemo$noteWhiteSpaceFont(class_2960 id, class_1044 glyphTexture,
													 CallbackInfo ci) {
		// Runs at HEAD for every registration, not just font ones, so each id and texture pair is
		// noted before registration goes on.
		WhiteSpaceFonts.note(id, glyphTexture);
	}
}
