// Stand-in for Minecraft's RenderPhase (class_4668): a named piece of GL state a render layer sets before its draw and
// undoes after; class_5942 is the phase that picks the shader.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.function.Supplier;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;

public class class_4668 {
    /** Additive blending. */
    protected static final class_4668 field_21367 = new class_4668("lightning_transparency", () -> {
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
    }, class_4668::noBlend);
    /** Alpha blending. */
    protected static final class_4668 field_21370 = new class_4668("translucent_transparency", () -> {
        GL11.glEnable(GL11.GL_BLEND);
        GL14.glBlendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE,
                GL11.GL_ONE_MINUS_SRC_ALPHA);
    }, class_4668::noBlend);
    /** Writes colour only, not depth. */
    protected static final class_4668 field_21350 = new class_4668("color_write", () -> GL11.glDepthMask(false),
            () -> GL11.glDepthMask(true));
    /** Both faces drawn. */
    protected static final class_4668 field_21345 = new class_4668("no_cull", () -> GL11.glDisable(GL11.GL_CULL_FACE),
            () -> GL11.glEnable(GL11.GL_CULL_FACE));

    private final String name;
    private final Runnable begin;
    private final Runnable end;

    public class_4668(String name, Runnable begin, Runnable end) {
        this.name = name;
        this.begin = begin;
        this.end = end;
    }

    private static void noBlend() {
        GL11.glDisable(GL11.GL_BLEND);
        RenderSystem.defaultBlendFunc();
    }

    /** Host: sets this phase's state before a draw. */
    public void begin() {
        begin.run();
    }

    /** Host: undoes it after the draw. */
    public void end() {
        end.run();
    }

    @Override
    public String toString() {
        return name;
    }

    public static class class_5942 extends class_4668 {
        public class_5942(Supplier<class_5944> shader) {
            super("shader", () -> RenderSystem.setShader(shader), () -> {
            });
        }
    }
}
