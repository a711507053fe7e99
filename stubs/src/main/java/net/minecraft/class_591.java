// Stand-in for Minecraft's PlayerEntityModel (class_591): the biped model of a player, whose arms reach forward while
// it sneaks.
package net.minecraft;

public class class_591<T extends class_1309> extends class_572<T> {
    @Override
    public void method_17087(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw,
                             float headPitch) {
        super.method_17087(entity, limbAngle, limbDistance, animationProgress, headYaw, headPitch);
        if (entity.method_5715()) {
            field_3401.field_3654 += 0.4F;
            field_27433.field_3654 += 0.4F;
        }
    }
}
