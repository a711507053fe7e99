package cyou.rimuru.shootingstardemo.client.render;

import com.mojang.blaze3d.systems.RenderSystem;

import cyou.rimuru.shootingstardemo.ShootingStarDemo;
import cyou.rimuru.shootingstardemo.magic.MagicItem;

import java.io.IOException;
import java.nio.ByteBuffer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_276;
import net.minecraft.class_310;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL21;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL33;

/** Blends a faint mask texture into the centre of the main framebuffer while the local player
 * holds a magic item. */
@Environment(EnvType.CLIENT)
public final class Watermark {

    private static final String MASK = "misc/watermark.png";

    /** Blend strength passed to the shader: one 8-bit colour step. */
    private static final float STRENGTH = 0.003921569F;

    /** Runtime switch for the mark. */
    public static boolean enabled = true;

    private static boolean failed;

    private static ShaderProgram program;
    private static int vao, mainFbo, copyFbo, copyTex;
    private static int copyW, copyH;

    private static int maskId;
    private static int maskW = 1, maskH = 1;

    private Watermark() {}

    /** Centred box for the mark: its width is the smaller of 45% of the viewport height and 70%
     * of its width, and its height follows the mask's proportions.
     *
     * Returns {@code [x, y, w, h]} in framebuffer pixels. */
    public static int[] box(int width, int height, int maskW, int maskH) {
        int w = Math.max(1, Math.round(Math.min(0.45000002F * height, 0.7F * width)));
        int h = Math.max(1, Math.round(w * (float) maskH / maskW));
        return new int[]{ (width - w) / 2, (height - h) / 2, w, h };
    }

    /** Blend the mask into the main colour target in place and put the captured GL state back.
     * Does nothing unless the local player holds a magic item. */
    public static void draw() {
        if (!enabled || failed) return;
        if (MagicItem.held(class_310.method_1551().field_1724) == null) return;

        class_276 target = class_310.method_1551().method_1522();
        int color = target.method_30277();
        if (color <= 0) return; // no colour texture to draw into
        int maskId = FxTextures.get(MASK);
        if (maskId == 0) return; // the mark is optional — a missing mask must never break rendering

        RenderSystem.assertOnRenderThread();
        var snapshot = PostFxRenderer.GlState.capture();
        try {
            if (Watermark.maskId != maskId) {
                Watermark.maskId = maskId;
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, maskId);
                Watermark.maskW = Math.max(1, GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_WIDTH));
                Watermark.maskH = Math.max(1, GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_HEIGHT));
            }
            int[] b = box(target.field_1482, target.field_1481, maskW, maskH);
            ensure(b[2], b[3]);

            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, mainFbo);
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, color, 0);
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, mainFbo);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, copyFbo);
            GL30.glBlitFramebuffer(b[0], b[1], b[0] + b[2], b[1] + b[3], 0, 0, b[2], b[3], GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);

            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, mainFbo);
            GL11.glViewport(b[0], b[1], b[2], b[3]);
            GL11.glDisable(GL11.GL_DEPTH_TEST);
            GL11.glDepthMask(false);
            GL11.glDisable(GL11.GL_BLEND);
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glDisable(GL11.GL_SCISSOR_TEST);
            GL11.glColorMask(true, true, true, true);

            GL20.glUseProgram(program.id);
            GL30.glBindVertexArray(vao);
            GL33.glBindSampler(0, 0);
            GL33.glBindSampler(1, 0);
            GL13.glActiveTexture(GL13.GL_TEXTURE0);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, copyTex);
            GL13.glActiveTexture(GL13.GL_TEXTURE1);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, maskId);
            GL13.glActiveTexture(GL13.GL_TEXTURE0);

            GL20.glUniform1i(program.location("DiffuseSampler"), 0);
            GL20.glUniform1i(program.location("AuxSampler"), 1);
            GL20.glUniform4f(program.location("Box"), b[0], b[1], b[2], b[3]);
            GL20.glUniform1f(program.location("Strength"), STRENGTH);
            GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 3);
        } catch (RuntimeException e) {
            // A failure here must never leave a frame unrendered. Stop trying.
            failed = true;
            ShootingStarDemo.LOGGER.error("Frame mark disabled: {}", String.valueOf(e));
        } finally {
            snapshot.restore();
        }
    }

    private static void ensure(int w, int h) {
        if (program == null) {
            try {
                program = ShaderProgram.compile("watermark", ShaderProgram.readSource("watermark"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            vao = GL30.glGenVertexArrays();
            mainFbo = GL30.glGenFramebuffers();
            copyFbo = GL30.glGenFramebuffers();
            copyTex = GL11.glGenTextures();
        }
        if (w == copyW && h == copyH) return;
        copyW = w;
        copyH = h;

        // Reallocate the copy texture at the box size; no pixel unpack buffer may be bound while
        // it is allocated, so the previous binding is saved and put back.
        int prevUnpack = GL11.glGetInteger(GL21.GL_PIXEL_UNPACK_BUFFER_BINDING);
        GL15.glBindBuffer(GL21.GL_PIXEL_UNPACK_BUFFER, 0);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, copyTex);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, 0);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, w, h, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
        GL15.glBindBuffer(GL21.GL_PIXEL_UNPACK_BUFFER, prevUnpack);

        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, copyFbo);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, copyTex, 0);
        GL11.glDrawBuffer(GL30.GL_COLOR_ATTACHMENT0);
        GL11.glReadBuffer(GL30.GL_COLOR_ATTACHMENT0);
        if (GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER) != GL30.GL_FRAMEBUFFER_COMPLETE) {
            throw new IllegalStateException("copy target incomplete");
        }
    }
}
