/*
 * Runs at the end of method_19321 on class_4184 and, when CutsceneDirector.apply returns a pose,
 * overrides the result with that pose's yaw, pitch and position. A null pose leaves every value
 * vanilla set untouched.
 */
package cyou.rimuru.shootingstardemo.client.mixin;

import cyou.rimuru.shootingstardemo.client.cinematic.CameraPose;
import cyou.rimuru.shootingstardemo.client.cinematic.CutsceneDirector;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_243;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Drives the camera while a cinematic takes it over.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_4184.class)
abstract class CameraMixin {

	@Shadow private boolean field_18719;
	@Shadow private class_243 field_18712;
	@Shadow private float field_18717;
	@Shadow private float field_18718;

	@Shadow protected abstract void method_19322(class_243 pos);
	@Shadow protected abstract void method_19325(float yRot, float xRot);

	@Inject(method = "method_19321", at = @At("TAIL"))
	private void shootingStarDemo$cinematic(class_1922 level, class_1297 entity, boolean detachedIn,
											boolean mirrored, float partialTick, CallbackInfo ci) {
		// Because the hook sits at TAIL, the director receives field_18712, field_18718 and
		// field_18717 as vanilla has just set them for this frame.
		CameraPose pose = CutsceneDirector.apply(field_18712, field_18718, field_18717, partialTick);
		// Null means no cinematic holds the camera this frame.
		if (pose == null) {
			return;
		}
		// Once the shot leaves the entity's eyes, the camera counts as
		// detached so the entity's own body gets drawn.
		if (pose.position().method_1025(entity.method_5836(partialTick)) > 0.8) {
			// This only ever sets true, never false, so a pose near the eyes keeps whatever
			// vanilla chose.
			field_18719 = true;
		}
		method_19325(pose.yaw(), pose.pitch());
		method_19322(pose.position());
	}
}
