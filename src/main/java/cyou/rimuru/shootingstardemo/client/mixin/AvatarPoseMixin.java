/*
 * Copies a caster pose onto an avatar render state each time the injected method runs. The pose
 * comes from FxManager.casterPose, given avatar.method_5628() and the frame's partial tick, and is
 * stored under CasterPose.KEY.
 */
package cyou.rimuru.shootingstardemo.client.mixin;

import cyou.rimuru.shootingstardemo.client.fx.CasterPose;
import cyou.rimuru.shootingstardemo.client.fx.FxManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_11890;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Samples the caster pose for each avatar and stores it on the render state.
 */
@Mixin(class_1007.class)
@Environment(EnvType.CLIENT)
abstract class AvatarPoseMixin {

    /**
     * TAIL places this after the injected method's own body, so the pose is added to a state that
     * method has already filled.
     */
    @Inject(method = "method_62604", at = @At("TAIL"))
    private void shootingStarDemo$castPose(class_11890 avatar, class_10055 state, float partialTick, CallbackInfo ci) {
        // Code that reads this state must use the same CasterPose.KEY to get the pose back.
        state.setData(CasterPose.KEY, FxManager.casterPose(avatar.method_5628(), partialTick));
    }
}
