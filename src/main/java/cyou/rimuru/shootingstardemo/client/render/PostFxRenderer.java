package cyou.rimuru.shootingstardemo.client.render;

import com.mojang.blaze3d.systems.RenderSystem;

import cyou.rimuru.shootingstardemo.client.EffectProblems;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_276;
import net.minecraft.class_310;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL21;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL33;
import org.lwjgl.system.MemoryStack;

/** Runs the spell effects' post passes over the main framebuffer, then the {@link ScreenFx}
 * composite.
 *
 * <p>Every pass reads the frame so far ({@code DiffuseSampler}, unit 0) and the scene depth
 * ({@code DepthSampler}, unit 1) and draws one full-screen triangle back into the main colour
 * target. Each program also gets {@code ProjMat}, {@code ViewMat} (rotation only, camera at the
 * origin), {@code Time} in seconds and {@code ScreenSize} in pixels, then the pass's own uniforms;
 * its textures take units 2 and up. */
@Environment(EnvType.CLIENT)
public final class PostFxRenderer {

    /** The composite program. */
    static final String SCREEN = "screen";

    /** Texture units a pass may use, and that {@link GlState} saves: OpenGL 3.3's minimum. */
    static final int UNITS = 16;

    private final Map<String, ShaderProgram> programs = new HashMap<>();
    /** Programs that failed to build, with why; kept until {@link #clearPrograms()}. */
    private final Map<String, String> failures = new HashMap<>();

    private int vao, copyFbo, copyTex, heldFbo, heldTex, depthTex;
    private int width, height;
    private boolean depthKept;
    /** Held composite input while the effects ask for stepped frames. */
    private boolean holding;
    private long heldAt;

    /** Drops the depth kept from an earlier frame; the next render reads the live depth. */
    public void forgetKeptDepth() {
        depthKept = false;
    }

    /** Copies the scene depth now, before the transparency chain rewrites it, for this frame's passes. */
    public void keepSceneDepth() {
        RenderSystem.assertOnRenderThread();
        class_276 target = class_310.method_1551().method_1522();
        var snapshot = GlState.capture();
        try {
            ensure(target.field_1482, target.field_1481);
            copyDepth(target);
            depthKept = true;
        } finally {
            snapshot.restore();
        }
    }

    public void render(List<PostPass> passes, ScreenFx screen, Matrix4f projection, Matrix4f view, float seconds) {
        RenderSystem.assertOnRenderThread();
        class_276 target = class_310.method_1551().method_1522();
        if (target.method_30277() <= 0) return;
        var snapshot = GlState.capture();
        try {
            ensure(target.field_1482, target.field_1481);
            if (!depthKept) copyDepth(target);

            GL11.glViewport(0, 0, width, height);
            GL11.glDisable(GL11.GL_DEPTH_TEST);
            GL11.glDepthMask(false);
            GL11.glDisable(GL11.GL_BLEND);
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glDisable(GL11.GL_SCISSOR_TEST);
            GL11.glColorMask(true, true, true, true);
            GL30.glBindVertexArray(vao);
            for (int unit = 0; unit < UNITS; unit++) GL33.glBindSampler(unit, 0);
            float[] proj = projection.get(new float[16]);
            float[] rot = view.get(new float[16]);

            for (PostPass pass : passes) {
                copy(target.field_1476, copyFbo);
                run(pass, copyTex, target.field_1476, proj, rot, seconds);
            }
            if (!screen.idle()) {
                run(new PostPass(SCREEN, screen::uniforms), compositeInput(target, screen.stepFps),
                        target.field_1476, proj, rot, seconds);
            }
        } finally {
            snapshot.restore();
        }
    }

    /** Compiles a program ahead of its first use; false when the driver rejects it. */
    public boolean warm(String name) {
        return program(name) != null;
    }

    /** Drops every program, and every remembered failure, so each is built again on next use. */
    public void clearPrograms() {
        programs.values().forEach(ShaderProgram::delete);
        programs.clear();
        failures.clear();
    }

    private ShaderProgram program(String name) {
        ShaderProgram program = programs.get(name);
        if (program != null || failures.containsKey(name)) return program;
        try {
            program = ShaderProgram.compile(name, ShaderProgram.readSource(name));
            programs.put(name, program);
        } catch (IOException | RuntimeException e) {
            failures.put(name, String.valueOf(e.getMessage()));
        }
        return program;
    }

    /** One pass into {@code fbo}. A program that does not build or a pass that throws is
     * skipped and reported; the frame goes on. */
    private void run(PostPass pass, int input, int fbo, float[] proj, float[] rot, float seconds) {
        String name = pass.program();
        ShaderProgram program = program(name);
        if (program == null) {
            EffectProblems.report(name, failures.get(name));
            return;
        }
        try {
            GL20.glUseProgram(program.id);
            bind(0, input);
            bind(1, depthTex);
            GL20.glUniform1i(program.location("DiffuseSampler"), 0);
            GL20.glUniform1i(program.location("DepthSampler"), 1);
            GL20.glUniformMatrix4fv(program.location("ProjMat"), false, proj);
            GL20.glUniformMatrix4fv(program.location("ViewMat"), false, rot);
            GL20.glUniform1f(program.location("Time"), seconds);
            GL20.glUniform2f(program.location("ScreenSize"), width, height);
            pass.uniforms().accept(new Feed(program));
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, fbo);
            GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 3);
        } catch (RuntimeException e) {
            EffectProblems.report(name, String.valueOf(e));
        }
    }

    /** The frame the composite grades: fresh, or while stepped frames are asked for, the one
     * held since the last step. */
    private int compositeInput(class_276 target, float stepFps) {
        if (stepFps <= 0) {
            holding = false;
            copy(target.field_1476, copyFbo);
            return copyTex;
        }
        long now = System.nanoTime();
        if (!holding || now - heldAt >= 1e9 / stepFps) {
            copy(target.field_1476, heldFbo);
            holding = true;
            heldAt = now;
        }
        return heldTex;
    }

    private static void bind(int unit, int texture) {
        GL13.glActiveTexture(GL13.GL_TEXTURE0 + unit);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
    }

    private void copy(int from, int to) {
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, from);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, to);
        GL30.glBlitFramebuffer(0, 0, width, height, 0, 0, width, height, GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);
    }

    /** Copies the main target's depth into {@code depthTex}, whatever its depth format. */
    private void copyDepth(class_276 target) {
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, target.field_1476);
        bind(0, depthTex);
        GL11.glCopyTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, 0, 0, width, height);
    }

    /** Creates the VAO and copy targets once and sizes them to the main target. */
    private void ensure(int w, int h) {
        if (vao == 0) {
            vao = GL30.glGenVertexArrays();
            copyFbo = GL30.glGenFramebuffers();
            heldFbo = GL30.glGenFramebuffers();
            copyTex = GL11.glGenTextures();
            heldTex = GL11.glGenTextures();
            depthTex = GL11.glGenTextures();
        }
        if (w == width && h == height) return;
        width = w;
        height = h;
        holding = false;
        depthKept = false;
        GL15.glBindBuffer(GL21.GL_PIXEL_UNPACK_BUFFER, 0);
        allocate(copyTex, GL11.GL_RGBA8, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE);
        allocate(heldTex, GL11.GL_RGBA8, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE);
        allocate(depthTex, GL30.GL_DEPTH_COMPONENT32F, GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT);
        attach(copyFbo, copyTex);
        attach(heldFbo, heldTex);
    }

    private void allocate(int texture, int internalFormat, int format, int type) {
        bind(0, texture);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, internalFormat, width, height, 0, format, type, (ByteBuffer) null);
    }

    private static void attach(int fbo, int texture) {
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, fbo);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, texture, 0);
        if (GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER) != GL30.GL_FRAMEBUFFER_COMPLETE) {
            throw new IllegalStateException("post copy target incomplete");
        }
    }

    /** Feeds one pass's own uniforms into its program; textures take the units after the
     * scene's two. */
    private static final class Feed implements Uniforms {
        private final ShaderProgram program;
        private int unit = 2;

        Feed(ShaderProgram program) {
            this.program = program;
        }

        @Override public void f1(String name, float x) { GL20.glUniform1f(program.location(name), x); }
        @Override public void f2(String name, float x, float y) { GL20.glUniform2f(program.location(name), x, y); }
        @Override public void f3(String name, float x, float y, float z) { GL20.glUniform3f(program.location(name), x, y, z); }
        @Override public void f4(String name, float x, float y, float z, float w) { GL20.glUniform4f(program.location(name), x, y, z, w); }

        @Override
        public void vec4s(String name, float[] v) {
            if (v.length == 0) return;
            GL20.glUniform4fv(program.location(name), v.length % 4 == 0 ? v : Arrays.copyOf(v, (v.length + 3) / 4 * 4));
        }

        @Override
        public void texture(String sampler, String id) {
            glTexture(sampler, FxTextures.get(id));
        }

        @Override
        public void glTexture(String sampler, int glId) {
            if (unit == UNITS) throw new IllegalStateException("more than " + (UNITS - 2) + " textures in one pass");
            bind(unit, glId);
            GL20.glUniform1i(program.location(sampler), unit++);
        }
    }

    /** The GL state the post passes and {@link Watermark} change, saved by {@link #capture()}
     * and put back as it was by {@link #restore()}. */
    @Environment(EnvType.CLIENT)
    public static final class GlState {
        private static final int[] CAPS = {GL11.GL_DEPTH_TEST, GL11.GL_BLEND, GL11.GL_CULL_FACE, GL11.GL_SCISSOR_TEST};

        private final int drawFbo, readFbo, program, vao, activeTexture, unpackBuffer;
        private final int[] viewport = new int[4];
        private final boolean[] enabled = new boolean[CAPS.length];
        private final boolean depthMask;
        private final boolean[] colorMask = new boolean[4];
        private final int[] textures = new int[UNITS];
        private final int[] samplers = new int[UNITS];

        private GlState() {
            drawFbo = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
            readFbo = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
            program = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
            vao = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
            activeTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
            unpackBuffer = GL11.glGetInteger(GL21.GL_PIXEL_UNPACK_BUFFER_BINDING);
            GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);
            for (int i = 0; i < CAPS.length; i++) enabled[i] = GL11.glIsEnabled(CAPS[i]);
            depthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
            try (MemoryStack stack = MemoryStack.stackPush()) {
                ByteBuffer mask = stack.malloc(4);
                GL11.glGetBooleanv(GL11.GL_COLOR_WRITEMASK, mask);
                for (int i = 0; i < 4; i++) colorMask[i] = mask.get(i) != 0;
            }
            for (int unit = 0; unit < UNITS; unit++) {
                GL13.glActiveTexture(GL13.GL_TEXTURE0 + unit);
                textures[unit] = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
                samplers[unit] = GL11.glGetInteger(GL33.GL_SAMPLER_BINDING);
            }
            GL13.glActiveTexture(activeTexture);
        }

        public static GlState capture() {
            return new GlState();
        }

        public void restore() {
            for (int unit = 0; unit < UNITS; unit++) {
                GL13.glActiveTexture(GL13.GL_TEXTURE0 + unit);
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, textures[unit]);
                GL33.glBindSampler(unit, samplers[unit]);
            }
            GL13.glActiveTexture(activeTexture);
            GL20.glUseProgram(program);
            GL30.glBindVertexArray(vao);
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readFbo);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, drawFbo);
            GL15.glBindBuffer(GL21.GL_PIXEL_UNPACK_BUFFER, unpackBuffer);
            GL11.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
            for (int i = 0; i < CAPS.length; i++) {
                if (enabled[i]) GL11.glEnable(CAPS[i]);
                else GL11.glDisable(CAPS[i]);
            }
            GL11.glDepthMask(depthMask);
            GL11.glColorMask(colorMask[0], colorMask[1], colorMask[2], colorMask[3]);
        }
    }
}
