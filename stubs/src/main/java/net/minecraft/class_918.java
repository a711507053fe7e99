// Stand-in for Minecraft's ItemRenderer (class_918): draws an item with its model, half a block off each axis so the
// model's unit cube is centred on the pose; a builtin model hands the drawing to the item's registered builtin
// renderer, a generated one writes its faces into its texture's translucent entity layer.
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry;

public class class_918 {
    private final class_1092 models;

    /** Host: an item renderer taking item models from models. */
    public class_918(class_1092 models) {
        this.models = models;
    }

    public void method_23179(class_1799 stack, class_811 mode, boolean leftHanded, class_4587 matrices,
                             class_4597 vertices, int light, int overlay, class_1087 model) {
        if (stack.method_7960()) {
            return;
        }
        matrices.method_22903();
        matrices.method_46416(-0.5F, -0.5F, -0.5F);
        if (model.builtin()) {
            BuiltinItemRendererRegistry.DynamicItemRenderer renderer =
                    BuiltinItemRendererRegistry.INSTANCE.get(stack.method_7909());
            if (renderer != null) {
                renderer.render(stack, mode, matrices, vertices, light, overlay);
            }
        } else {
            model.emit(matrices.method_23760(), vertices.getBuffer(class_1921.method_23580(model.texture())), light,
                    overlay);
        }
        matrices.method_22909();
    }

    /** Host: draws stack with its own item model, as the game does for a held or slotted item. */
    public void renderItem(class_1799 stack, class_811 mode, int light, int overlay, class_4587 matrices,
                           class_4597 vertices) {
        method_23179(stack, mode, false, matrices, vertices, light, overlay, models.item(stack.method_7909()));
    }
}
