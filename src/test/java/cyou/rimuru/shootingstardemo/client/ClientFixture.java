package cyou.rimuru.shootingstardemo.client;

import cyou.rimuru.shootingstardemo.HostFixture;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Starts the stand-in client as the game does (the mod's "main" then "client" entrypoints) with its game folder and
 * config in a temporary folder, joins it to a flat server as a player holding the Stellar Remote, and gives it
 * input the way the window reports it.
 */
final class ClientFixture {
    private ClientFixture() {
    }

    /** The client of a game folder whose config/ may hold files written before the start. */
    static class_310 start(Path gameDir) {
        try {
            Files.createDirectories(gameDir.resolve("config"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        FabricLoader.getInstance().setConfigDir(gameDir.resolve("config"));
        HostFixture.start();
        return new class_310(gameDir);
    }

    /** Joins the client to the server as a survival player at (0.5, 0, 0.5) holding the remote, after one tick. */
    static class_3222 join(class_310 client, MinecraftServer server) {
        class_3222 player = HostFixture.caster(server, "Player", class_1657.GameMode.SURVIVAL, 0.5, 0.5, 0, 0);
        client.connect(player);
        client.tick();
        return player;
    }

    static void tap(class_310 client, int key) {
        client.field_1774.tap(key);
    }

    static void key(class_310 client, int key, boolean down) {
        client.field_1774.method_1466(client.method_22683().method_4490(), key, 0, down ? 1 : 0, 0);
    }

    /** A right click (the use key) over the game, and the tick that handles it. */
    static void use(class_310 client) {
        long window = client.method_22683().method_4490();
        client.field_1729.method_1601(window, 1, 1, 0);
        client.field_1729.method_1601(window, 1, 0, 0);
        client.tick();
    }

    static String actionBar(class_310 client) {
        return client.field_1705.overlayMessage().getString();
    }
}
