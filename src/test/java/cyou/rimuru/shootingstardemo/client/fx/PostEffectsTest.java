/*
 * Checks FxManager's post rendering against real GL. Setup keeps the pixels of one frame from
 * before a shooting-star cast as noEffect, then ticks until the effect is six ticks past its
 * impact. worldFrame() makes the calls the game makes around its world render: it captures the
 * matrices, renders the world, runs FxManager.render and reads the pixels back. The tests check
 * that the effect changes the frame and restores GL state, that a shader which fails to compile is
 * reported once while frames still render, and that a missing watermark mask leaves the frame
 * unmarked.
 */
package cyou.rimuru.shootingstardemo.client.fx;

import static cyou.rimuru.shootingstardemo.client.ClientFixture.pixels;
import static cyou.rimuru.shootingstardemo.client.ClientFixture.serving;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.shootingstardemo.HostFixture;
import cyou.rimuru.shootingstardemo.client.ClientFixture;
import cyou.rimuru.shootingstardemo.client.render.Watermark;
import cyou.rimuru.shootingstardemo.star.StarSkill;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_761;
import net.minecraft.class_7833;
import net.minecraft.server.MinecraftServer;

import org.joml.Matrix4f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/** The post effects, and the frame mark without its mask: the mod's calls stand where LevelRendererMixin and
 * GameRendererMixin make them, around the stand-in's world render. */
class PostEffectsTest {
    @TempDir
    static Path game;
    static class_310 client;
    /**
     * Pixels of a frame rendered before any cast, which every later frame with the effect must
     * differ from.
     */
    static ByteBuffer noEffect;

    @BeforeAll
    static void shootingStarPastImpact() throws IOException {
        Files.createDirectories(game.resolve("config"));
        // Cutscenes are off, so the cast runs without the caster's film taking over the camera.
        Files.writeString(game.resolve("config/shooting_star_demo.properties"), "cutscenes=false\n");
        client = ClientFixture.start(game);
        MinecraftServer server = HostFixture.server();
        class_3222 caster = HostFixture.caster(server, "Ava", class_1657.GameMode.SURVIVAL, 0.5, -30.5, 0, 0);
        HostFixture.lookAt(caster, 0.5, 0, 0.5);
        client.connect(caster);
        // One tick to finish joining before the baseline frame is rendered.
        client.tick();
        noEffect = worldFrame();

        HostFixture.cast(server, caster, StarSkill.THE_SHOOTING_STAR, 10, 5, 3);
        // latest() stays null until the payload arrives, so both cases are waited on. The loop has
        // no cap, so an effect that never starts hangs the setup.
        while (FxManager.latest(StarSkill.THE_SHOOTING_STAR) == null
                || FxManager.latest(StarSkill.THE_SHOOTING_STAR).age() < StarFx.IMPACT + 6) {
            client.tick();
        }
    }

    /** The stand-in's world frame (sky colour, far depth) with the effects drawn at its end; returns its pixels. */
    static ByteBuffer worldFrame() {
        class_276 main = client.method_1522();
        class_4184 camera = new class_4184();
        camera.method_19321(client.field_1687, client.field_1724, false, false, 0);
        // 70-degree field of view, aspect ratio from the framebuffer's size, and near and far
        // planes at 0.05 and 1024.
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70),
                (float) main.field_1482 / main.field_1481, 0.05F, 1024F);
        class_4587 pose = new class_4587();
        // Rotates by pitch, then by yaw plus 180 degrees, to form the view matrix handed to
        // capture and render.
        pose.method_22907(class_7833.field_40714.rotationDegrees(client.field_1724.method_36455()));
        pose.method_22907(class_7833.field_40716.rotationDegrees(client.field_1724.method_36454() + 180F));
        // Captured before the world render, so the effects use this frame's matrices.
        FxManager.capture(pose.method_23760().method_23761(), projection);
        new class_761().method_22710(pose, 0, 0, false, camera, client.gameRenderer(), null, projection);
        FxManager.render(camera, 0);
        return pixels(main);
    }

    /** The state the game leaves for the rest of its frame: bindings, viewport, tests and masks. */
    static List<Integer> glState() {
        // A fixed order of entries, so two snapshots can be compared element by element.
        List<Integer> state = new ArrayList<>();
        for (int name : new int[]{GL30.GL_DRAW_FRAMEBUFFER_BINDING, GL30.GL_READ_FRAMEBUFFER_BINDING,
                GL20.GL_CURRENT_PROGRAM, GL30.GL_VERTEX_ARRAY_BINDING, GL13.GL_ACTIVE_TEXTURE, GL11.GL_TEXTURE_BINDING_2D}) {
            state.add(GL11.glGetInteger(name));
        }
        int[] viewport = new int[4];
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);
        for (int v : viewport) state.add(v);
        for (int cap : new int[]{GL11.GL_DEPTH_TEST, GL11.GL_BLEND, GL11.GL_CULL_FACE, GL11.GL_SCISSOR_TEST}) {
            state.add(GL11.glIsEnabled(cap) ? 1 : 0);
        }
        state.add(GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK) ? 1 : 0);
        return state;
    }

    @Test
    void castDrawsItsPassesAndCompositeIntoTheFrameAndLeavesTheGlStateAlone() {
        class_276 main = client.method_1522();
        // Non-default state is set first (texture unit 3 with the main colour texture bound, and
        // blending on), so the effect must restore this exact state and not just defaults.
        GL13.glActiveTexture(GL13.GL_TEXTURE3);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, main.method_30277());
        GL11.glEnable(GL11.GL_BLEND);
        List<Integer> before = glState();

        // ByteBuffer equality compares the remaining contents, so this fails only if the effect
        // drew nothing.
        assertNotEquals(noEffect, worldFrame());
        // The read binding is set back to the main framebuffer after the readback, so the
        // comparison covers only what the effect passes leave.
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, main.field_1476);
        assertEquals(before, glState());
        assertEquals(GL11.GL_NO_ERROR, GL11.glGetError());
    }

    @Test
    void aProgramThatFailsToCompileIsReportedOnceAndTheFrameStillRenders() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // Reloaded so the next frames compile star_beam from the source served below.
        FxManager.reloadShaders();
        Thread.currentThread().setContextClassLoader(serving("/star_beam.fsh", "#version 330 core\nvoid main() { broken }\n"));
        try {
            for (int frame = 0; frame < 3; frame++) {
                // The frame still changes on each of three frames even though one program does not
                // compile.
                assertNotEquals(noEffect, worldFrame());
                client.tick();
            }
        } finally {
            Thread.currentThread().setContextClassLoader(loader);
            // Reloaded again after the loader is restored, so later tests compile the real shader.
            FxManager.reloadShaders();
        }
        List<String> reports = client.field_1705.chat().stream().map(class_2561::getString)
                .filter(text -> text.contains("star_beam")).toList();
        // Three frames, but only one chat report.
        assertEquals(1, reports.size(), reports::toString);
        // The report names the GL renderer string.
        assertTrue(reports.get(0).contains(GL11.glGetString(GL11.GL_RENDERER)), reports::toString);
    }

    @Test
    void missingMaskSkipsTheFrameMark() throws InterruptedException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // A null body means the mask texture cannot be found.
        Thread.currentThread().setContextClassLoader(serving("textures/misc/watermark.png", null));
        class_276 main = client.method_1522();
        try {
            // 20 frames with 10 ms sleeps between them spread the check over about 200 ms of wall
            // time.
            for (int frame = 0; frame < 20; frame++) {
                GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, main.field_1476);
                GL11.glClearColor(0, 0, 0, 1);
                GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
                ByteBuffer black = pixels(main);
                Watermark.draw();
                // The black frame is unchanged, so no mark was drawn.
                assertEquals(black, pixels(main));
                Thread.sleep(10);
            }
        } finally {
            Thread.currentThread().setContextClassLoader(loader);
        }
    }
}
