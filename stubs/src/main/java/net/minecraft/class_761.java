// Stand-in for Minecraft's WorldRenderer (class_761): renders the world into the main framebuffer. The stand-in draws
// no terrain, so the world is its sky colour; under fabulous graphics the transparency post chain then runs over it.
// LevelRendererMixin targets it.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public class class_761 {
    private class_279 transparency;

    public void method_22710(class_4587 matrices, float partial, long finishNanos, boolean outline, class_4184 camera,
                             class_757 gameRenderer, class_765 lightmap, Matrix4f projection) {
        class_276 main = class_310.method_1551().method_1522();
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, main.field_1476);
        GL11.glViewport(0, 0, main.field_1482, main.field_1481);
        GL11.glClearColor(0.47F, 0.65F, 1.0F, 1.0F);
        RenderSystem.clear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT, false);
        if (class_310.method_29611()) {
            if (transparency == null) {
                transparency = new class_279(main);
            }
            transparency.method_1258(partial);
        }
    }
}
