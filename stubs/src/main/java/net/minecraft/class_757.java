// Stand-in for Minecraft's GameRenderer (class_757): compiles the core shaders mods register, and renders a frame into
// the main framebuffer: the world seen from the camera entity's eyes, the held item, then the GUI. GameRendererMixin
// targets it.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;

import net.fabricmc.fabric.api.client.rendering.v1.CoreShaderRegistrationCallback;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public class class_757 {
    private static final int FULL_BRIGHT = 0xF000F0;
    private final class_310 client;
    private final class_4184 camera = new class_4184();
    private final class_761 world = new class_761();
    private final class_765 lightmap = new class_765();
    private class_332 gui;

    public class_757(class_310 client) {
        this.client = client;
    }

    /** Host: compiles every core shader registered through Fabric's callback and hands each to its consumer; a file
     * that is missing or fails to compile or link is an IOException, as a failed shader reload is in the game. */
    public void loadShaders(class_5912 resources) throws IOException {
        CoreShaderRegistrationCallback.EVENT.invoker().registerShaders(
                (id, format, loaded) -> loaded.accept(new class_5944(resources, id, format)));
    }

    /** Rolls the view while the camera entity is hurt, easing back over its hurt time. */
    public void method_3198(class_4587 pose, float partial) {
        if (client.method_1560() instanceof class_1309 living && living.field_6235 > 0) {
            pose.method_22907(class_7833.field_40718.rotationDegrees((living.field_6235 - partial) / 10F * 14F));
        }
    }

    /** The field of view in degrees: the player's setting for the world, a fixed 70 for the hand. */
    public double method_3196(class_4184 camera, float partial, boolean useFovSetting) {
        return useFovSetting ? client.field_1690.fov : 70.0;
    }

    /** Draws the main-hand item as its holder sees it. */
    public void method_3172(class_4587 pose, class_4184 camera, float partial) {
        if (client.field_1724 == null || client.field_1724.method_6047().method_7960()) {
            return; // an empty hand has no item to draw
        }
        class_276 main = client.method_1522();
        RenderSystem.setProjectionMatrix(new Matrix4f().perspective(
                (float) Math.toRadians(method_3196(camera, partial, false)),
                (float) main.field_1482 / main.field_1481, 0.05F, 100F));
        class_4597.Immediate vertices = new class_4597.Immediate();
        pose.method_22903();
        pose.method_46416(0.56F, -0.52F, -0.72F);
        client.method_1480().renderItem(client.field_1724.method_6047(), class_811.field_4322, FULL_BRIGHT, 0, pose,
                vertices);
        pose.method_22909();
        vertices.draw();
    }

    /** Renders a frame: the world (when renderLevel is set and there is a world to see) and the hand over it into the
     * main framebuffer; then the GUI over everything in GUI units: the HUD while in a world, and the open screen. */
    public void method_3192(float partial, long frameNanos, boolean renderLevel) {
        class_1041 window = client.method_22683();
        class_276 main = client.method_1522();
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, main.field_1476);
        GL11.glViewport(0, 0, main.field_1482, main.field_1481);
        class_1297 eye = client.method_1560();
        if (renderLevel && client.field_1687 != null && eye != null) {
            renderWorld(eye, main, partial, frameNanos);
        }
        RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(0, window.method_4486(), window.method_4502(), 0,
                -1000, 1000));
        RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, false);
        gui = new class_332(window.method_4486(), window.method_4502());
        if (renderLevel && client.field_1687 != null) {
            client.field_1705.method_1753(gui, partial);
        }
        if (client.field_1755 != null) {
            client.field_1755.method_25394(gui, 0, 0, partial);
        }
    }

    private void renderWorld(class_1297 eye, class_276 main, float partial, long frameNanos) {
        camera.method_19321(client.field_1687, eye, false, false, partial);
        Matrix4f projection = new Matrix4f().perspective(
                (float) Math.toRadians(method_3196(camera, partial, true)),
                (float) main.field_1482 / main.field_1481, 0.05F, 1024F);
        RenderSystem.setProjectionMatrix(projection);
        class_4587 pose = new class_4587();
        method_3198(pose, partial);
        pose.method_22907(class_7833.field_40714.rotationDegrees(eye.method_36455()));
        pose.method_22907(class_7833.field_40716.rotationDegrees(eye.method_36454() + 180F));
        world.method_22710(pose, partial, frameNanos, false, camera, this, lightmap, projection);
        RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, false);
        method_3172(new class_4587(), camera, partial);
    }

    /** Host: what the last frame's GUI drew. */
    public class_332 gui() {
        return gui;
    }
}
