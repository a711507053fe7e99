// Stand-in for Blaze3D's RenderSystem: the render thread, the GL state calls the mod makes, and the shader, textures,
// colour and matrices the next draw reads.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5944;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;

public final class RenderSystem {
    private static Thread renderThread;
    private static Supplier<class_5944> shader = () -> null;
    private static final int[] TEXTURES = new int[12];
    private static final float[] COLOR = { 1F, 1F, 1F, 1F };
    private static final Matrix4f MODEL_VIEW = new Matrix4f();
    private static final Matrix4f PROJECTION = new Matrix4f();

    private RenderSystem() {
    }

    /** Host: the calling thread, on which the window made its GL context current, becomes the render thread. */
    public static void initRenderThread() {
        renderThread = Thread.currentThread();
    }

    public static void assertOnRenderThread() {
        if (Thread.currentThread() != renderThread) {
            throw new IllegalStateException("Rendersystem called from wrong thread");
        }
    }

    public static void clear(int mask, boolean checkError) {
        assertOnRenderThread();
        GL11.glClear(mask);
        if (checkError) {
            GL11.glGetError();
        }
    }

    public static void enableBlend() {
        GL11.glEnable(GL11.GL_BLEND);
    }

    public static void defaultBlendFunc() {
        GL14.glBlendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
    }

    public static void enableDepthTest() {
        GL11.glEnable(GL11.GL_DEPTH_TEST);
    }

    public static void disableDepthTest() {
        GL11.glDisable(GL11.GL_DEPTH_TEST);
    }

    public static void setShader(Supplier<class_5944> supplier) {
        shader = supplier;
    }

    public static class_5944 getShader() {
        return shader.get();
    }

    /** Binds the texture registered (or loaded on first use) under id to the given sampler unit for the next draw. */
    public static void setShaderTexture(int unit, class_2960 id) {
        TEXTURES[unit] = class_310.method_1551().method_1531().texture(id).method_4624();
    }

    public static int getShaderTexture(int unit) {
        return TEXTURES[unit];
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        COLOR[0] = r;
        COLOR[1] = g;
        COLOR[2] = b;
        COLOR[3] = a;
    }

    public static float[] getShaderColor() {
        return COLOR;
    }

    public static Matrix4f getModelViewMatrix() {
        return MODEL_VIEW;
    }

    public static Matrix4f getProjectionMatrix() {
        return PROJECTION;
    }

    public static void setProjectionMatrix(Matrix4f projection) {
        PROJECTION.set(projection);
    }
}
