package cyou.rimuru.shootingstardemo.client;

import cyou.rimuru.shootingstardemo.HostFixture;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1657;
import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.server.MinecraftServer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * Starts the stand-in client as the game does (the mod's "main" then "client" entrypoints) with its game folder and
 * config in a temporary folder, joins it to a flat server as a player holding the Stellar Remote, gives it input the
 * way the window reports it, and reads back what it drew.
 */
public final class ClientFixture {
    private ClientFixture() {
    }

    /** The client of a game folder whose config/ may hold files written before the start. */
    public static class_310 start(Path gameDir) {
        try {
            Files.createDirectories(gameDir.resolve("config"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        FabricLoader.getInstance().setConfigDir(gameDir.resolve("config"));
        return new class_310(gameDir);
    }

    /** Joins the client to the server as a survival player at (0.5, 0, 0.5) holding the remote, after one tick. */
    public static class_3222 join(class_310 client, MinecraftServer server) {
        class_3222 player = HostFixture.caster(server, "Player", class_1657.GameMode.SURVIVAL, 0.5, 0.5, 0, 0);
        client.connect(player);
        client.tick();
        return player;
    }

    static void tap(class_310 client, int key) {
        client.field_1774.tap(key);
    }

    public static void key(class_310 client, int key, boolean down) {
        client.field_1774.method_1466(client.method_22683().method_4490(), key, 0, down ? 1 : 0, 0);
    }

    /** A right click (the use key) over the game, and the tick that handles it. */
    public static void use(class_310 client) {
        long window = client.method_22683().method_4490();
        client.field_1729.method_1601(window, 1, 1, 0);
        client.field_1729.method_1601(window, 1, 0, 0);
        client.tick();
    }

    static String actionBar(class_310 client) {
        return client.field_1705.overlayMessage().getString();
    }

    public static List<String> texts(class_332 g) {
        return g.draws(class_332.Text.class).stream().map(class_332.Text::text).toList();
    }

    /** The framebuffer's pixels, RGBA. */
    public static ByteBuffer pixels(class_276 target) {
        ByteBuffer px = BufferUtils.createByteBuffer(target.field_1482 * target.field_1481 * 4);
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, target.field_1476);
        GL11.glReadPixels(0, 0, target.field_1482, target.field_1481, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, px);
        return px;
    }

    /** Serves resources as usual, but the file whose name ends in {@code file} as {@code replacement} (null: missing). */
    public static ClassLoader serving(String file, String replacement) {
        return new ClassLoader(Thread.currentThread().getContextClassLoader()) {
            @Override
            public InputStream getResourceAsStream(String name) {
                if (!name.endsWith(file)) return super.getResourceAsStream(name);
                return replacement == null ? null : new ByteArrayInputStream(replacement.getBytes(StandardCharsets.UTF_8));
            }
        };
    }
}
