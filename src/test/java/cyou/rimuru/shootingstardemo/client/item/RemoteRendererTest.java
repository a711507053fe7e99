/*
 * Starts a client joined to a server once for the whole class, renders the stellar remote into
 * per-layer vertex lists through the draw helper, and checks which layers each display mode
 * produces and how the lid and screen react to spells. Spells are cast on the server and advanced
 * with run, which ticks server and client together. powerOn reads one byte of the screen layer's
 * first vertex colour. brightness redraws the screen quad with screenShader and samples the
 * framebuffer. Because client, server and player are static and shared, each test sees whatever an
 * earlier one left behind.
 */
package cyou.rimuru.shootingstardemo.client.item;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.systems.RenderSystem;

import cyou.rimuru.shootingstardemo.HostFixture;
import cyou.rimuru.shootingstardemo.client.ClientFixture;
import cyou.rimuru.shootingstardemo.client.fx.FxManager;
import cyou.rimuru.shootingstardemo.client.magic.SaoUi;
import cyou.rimuru.shootingstardemo.registry.ModItems;
import cyou.rimuru.shootingstardemo.star.StarSkill;

import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_4587;
import net.minecraft.class_811;
import net.minecraft.server.MinecraftServer;

import org.joml.Matrix4f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.opengl.GL11;

/** Runs under xvfb-run: the client opens a real GL context and compiles the core shaders as it starts. */
class RemoteRendererTest {
    /**
     * These strings must equal the render layers' toString output exactly, because draw keys its
     * map by layer.toString().
     */
    private static final String ICON = "entity_translucent[shooting_star_demo:textures/item/stellar_remote_icon.png]";
    private static final String BODY = "entity_cutout[shooting_star_demo:textures/item/stellar_remote.png]";
    private static final String LID = "entity_translucent[shooting_star_demo:textures/item/stellar_remote.png]";
    private static final String SCREEN = "shooting_star_demo_remote_screen";
    private static final String GLOW = "shooting_star_demo_remote_glow";

    @TempDir
    static Path dir;
    static class_310 client;
    static MinecraftServer server;
    static class_3222 player;

    @BeforeAll
    static void start() {
        // The order matters: the server is fetched after the client starts, and join needs both to
        // exist.
        client = ClientFixture.start(dir);
        server = HostFixture.server();
        player = ClientFixture.join(client, server);
    }

    @Test
    void theCoreShadersCompileAndLinkOnTheContext() {
        // The shaders are compiled while the client starts, so they are non-null once start has
        // run.
        assertNotNull(SaoUi.shader);
        assertNotNull(RemoteRenderer.glowShader);
        assertNotNull(RemoteRenderer.screenShader);
    }

    @Test
    void theIconInInventoriesElsewhereTheRemoteAnimatedByTheLocalPlayersNewestSpell() {
        // The field_4317 mode must yield the icon layer alone, holding exactly 8 vertices.
        Map<String, List<class_287.Vertex>> gui = draw(class_811.field_4317);
        assertEquals(Set.of(ICON), gui.keySet());
        assertEquals(8, gui.get(ICON).size());

        Map<String, List<class_287.Vertex>> idle = draw(class_811.field_4322);
        assertTrue(idle.keySet().containsAll(Set.of(BODY, LID, SCREEN, GLOW)), idle.keySet().toString());
        // Before any spell the screen byte is 0; the lid positions captured here are the baseline
        // for later comparisons.
        assertEquals(0, powerOn(idle));

        // Another player's spell leaves this player's remote as it was.
        class_3222 other = HostFixture.caster(server, "Other", class_1657.GameMode.CREATIVE, 3.5, 0.5, 0, 0);
        // FxManager.active() below shows that the other player's effect did reach this client, so
        // an unchanged power byte and lid prove the remote ignores it rather than never hearing of
        // it.
        HostFixture.cast(server, other, StarSkill.GUNGNIR, 1F, 1F, 1F);
        run(30);
        assertTrue(FxManager.active(), "the other player's spell reached this client");
        Map<String, List<class_287.Vertex>> others = draw(class_811.field_4322);
        assertEquals(0, powerOn(others));
        assertEquals(positions(idle.get(LID)), positions(others.get(LID)));

        HostFixture.cast(server, player, StarSkill.THE_SHOOTING_STAR, 1F, 1F, 1F);
        run(30);
        Map<String, List<class_287.Vertex>> casting = draw(class_811.field_4322);
        // Only the local player's own cast moves the byte from 0 to 255 and changes the lid
        // vertices.
        assertEquals(255, powerOn(casting), "the screen has powered on");
        assertNotEquals(positions(idle.get(LID)), positions(casting.get(LID)), "the lid has opened");
        // remote_screen reads the power-on from the vertex colour: the lit screen is brighter than the idle one.
        assertTrue(brightness(casting.get(SCREEN)) > brightness(idle.get(SCREEN)) + 0.15F);
    }

    private static Map<String, List<class_287.Vertex>> draw(class_811 mode) {
        Map<String, List<class_287.Vertex>> layers = new TreeMap<>();
        // The lambda acts as the buffer provider: each requested layer gets a fresh 256-capacity
        // buffer, and its vertex list is stored under the layer's name. A layer requested twice
        // keeps only its later buffer.
        client.method_1480().renderItem(new class_1799(ModItems.STELLAR_REMOTE), mode, 0xF000F0, 0, new class_4587(),
                layer -> {
                    class_287 buffer = new class_287(256);
                    layers.put(layer.toString(), buffer.vertices());
                    return buffer;
                });
        return layers;
    }

    /**
     * Each iteration ticks the server before the client, so whatever the server sends in a tick is
     * available to the client on that same tick.
     */
    private static void run(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
            client.tick();
        }
    }

    private static int powerOn(Map<String, List<class_287.Vertex>> layers) {
        // Shifts right 8 and masks to read the second-lowest byte; a colour of 0x12FF34 gives
        // 0xFF, which is 255.
        return layers.get(SCREEN).get(0).color() >> 8 & 255;
    }

    private static List<String> positions(List<class_287.Vertex> vertices) {
        // Positions are turned into strings so the two lists compare by value.
        return vertices.stream().map(v -> v.pos().toString()).toList();
    }

    /** Draws the screen quad with its shader filling the framebuffer and reads the centre pixel's mean channel. */
    private static float brightness(List<class_287.Vertex> screen) {
        // Starting from the extreme values lets the first vertex set both ends of each axis.
        float x0 = Float.MAX_VALUE, x1 = -Float.MAX_VALUE, y0 = Float.MAX_VALUE, y1 = -Float.MAX_VALUE;
        for (class_287.Vertex v : screen) {
            x0 = Math.min(x0, v.pos().x);
            x1 = Math.max(x1, v.pos().x);
            y0 = Math.min(y0, v.pos().y);
            y1 = Math.max(y1, v.pos().y);
        }
        // The orthographic box equals the quad's bounds, so the quad fills the framebuffer and the
        // centre pixel falls inside it.
        RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(x0, x1, y0, y1, -10, 10));
        RenderSystem.setShader(() -> RemoteRenderer.screenShader);
        class_286.method_43433(new class_287.class_7433(class_290.field_1575, class_293.class_5596.field_27382, screen));
        ByteBuffer pixel = ByteBuffer.allocateDirect(4);
        // Reads the single pixel at half the main target's width and height.
        GL11.glReadPixels(client.method_1522().field_1482 / 2, client.method_1522().field_1481 / 2, 1, 1,
                GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixel);
        // Masking with 255 undoes Java's signed bytes. The sum is divided by 765 (3 × 255) to give
        // a 0 to 1 mean; for example, (255, 128, 0) gives 383/765, about 0.5.
        return ((pixel.get(0) & 255) + (pixel.get(1) & 255) + (pixel.get(2) & 255)) / 765F;
    }
}
