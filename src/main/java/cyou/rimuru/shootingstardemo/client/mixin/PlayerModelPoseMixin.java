package cyou.rimuru.shootingstardemo.client.mixin;

import cyou.rimuru.shootingstardemo.client.fx.CasterPose;
import cyou.rimuru.shootingstardemo.client.fx.FxManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_572;
import net.minecraft.class_591;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Poses a caster's arms on the player model.
 *
 * The angles blend by the pose's weight instead of pasting, so the pose
 * eases in and out of the vanilla one.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_591.class)
abstract class PlayerModelPoseMixin {

	// Right after the biped's angles are set, before the player model copies the arms' angles to the sleeves.
	@Inject(method = "method_17087", at = @At(value = "INVOKE", shift = At.Shift.AFTER,
			target = "Lnet/minecraft/class_572;method_17087(Lnet/minecraft/class_1309;FFFFF)V"))
	private void shootingStarDemo$castPose(class_1309 entity, float limbSwing, float limbSwingAmount,
										   float ageInTicks, float netHeadYaw, float headPitch,
										   CallbackInfo ci) {
		CasterPose pose = FxManager.casterPose(entity.method_5628(), class_310.method_1551().method_1488());
		// A zero or negative weight counts as no pose, and the vanilla angles stay untouched.
		if (pose == null || pose.weight() <= 0f) {
			return;
		}
		class_572<?> model = (class_572<?>) (Object) this;
		float w = pose.weight();
		// The right arm is field_3401 and the left is field_27433. Each is given its own three
		// angles and the shared weight.
		apply(model.field_3401, pose.rightX(), pose.rightY(), pose.rightZ(), w);
		apply(model.field_27433, pose.leftX(), pose.leftY(), pose.leftZ(), w);
	}

	private static void apply(class_630 arm, float x, float y, float z, float w) {
		// A NaN x leaves the whole arm on vanilla angles, so one arm can be posed alone. y and z
		// are not checked for NaN.
		if (Float.isNaN(x)) {
			return;
		}
		// Each angle starts from what vanilla set this frame and is moved toward the pose by w,
		// one axis at a time.
		arm.field_3654 = class_3532.method_16439(w, arm.field_3654, x);
		arm.field_3675 = class_3532.method_16439(w, arm.field_3675, y);
		arm.field_3674 = class_3532.method_16439(w, arm.field_3674, z);
	}
}
