// Stand-in for Minecraft's Window (class_1041): the game window, a hidden GLFW window with an OpenGL 3.3 core context
// current on the thread that made it (the render thread). It needs a display (under Xvfb: xvfb-run -a).
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;

public final class class_1041 {
    private final long handle;
    private final int width;
    private final int height;
    private final int scale;

    /** Host: a window of width x height pixels whose GUI is drawn at scale pixels per GUI unit. */
    public class_1041(int width, int height, int scale) {
        this.width = width;
        this.height = height;
        this.scale = scale;
        this.handle = open(width, height);
        RenderSystem.initRenderThread();
    }

    private static long open(int width, int height) {
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("No display for the game window: run under xvfb-run -a");
        }
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_OPENGL_API);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
        long window = GLFW.glfwCreateWindow(width, height, "Minecraft", 0L, 0L);
        if (window == 0L) {
            throw new IllegalStateException("Could not open a window with an OpenGL 3.3 core context");
        }
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();
        return window;
    }

    public long method_4490() {
        return handle;
    }

    public int method_4486() {
        return (width + scale - 1) / scale;
    }

    public int method_4502() {
        return (height + scale - 1) / scale;
    }

    /** The GUI scale: pixels per GUI unit. */
    public double method_4495() {
        return scale;
    }

    /** Host: the size in pixels, which the main framebuffer takes. */
    public int width() {
        return width;
    }

    public int height() {
        return height;
    }
}
