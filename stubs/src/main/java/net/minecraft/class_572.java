// Stand-in for Minecraft's BipedEntityModel (class_572): a two-armed model whose arms swing with the walk.
package net.minecraft;

public class class_572<T extends class_1309> {
    public final class_630 field_3401 = new class_630();
    public final class_630 field_27433 = new class_630();

    /** Poses the arms: they swing opposite each other with the walk cycle, as far as the walking speed allows. */
    public void method_17087(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw,
                             float headPitch) {
        float swing = (float) Math.cos(limbAngle * 0.6662F) * limbDistance;
        field_3401.field_3654 = -swing;
        field_27433.field_3654 = swing;
        field_3401.field_3675 = field_27433.field_3675 = 0F;
        field_3401.field_3674 = field_27433.field_3674 = 0F;
    }
}
