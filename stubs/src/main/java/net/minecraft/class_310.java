// Stand-in for Minecraft's MinecraftClient (class_310): the client singleton. Starting it runs the mods' "main" and
// "client" entrypoints, then builds the window (with its GL context), options, language, resources, sounds and HUD,
// and shows the title screen. tick() is one client tick, render() one frame; connect()/disconnect() join and leave
// the integrated server's player.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.loader.api.FabricLoader;

public class class_310 {
    public static final boolean field_1703 = class_156.method_668() == class_156.class_158.field_1137;
    private static class_310 instance;

    private final class_1041 window;
    private final class_276 framebuffer;
    private final class_3300 resources;
    private final class_1060 textures;
    private final class_1092 models;
    private final class_918 itemRenderer;
    private final class_757 gameRenderer;
    private final class_1144 soundManager;
    public final class_315 field_1690;
    public final class_327 field_1772 = new class_327();
    public final class_312 field_1729 = new class_312(this);
    public final class_309 field_1774 = new class_309(this);
    public final class_329 field_1705 = new class_329(this);
    public class_746 field_1724;
    public class_638 field_1687;
    public class_437 field_1755;
    /** What the crosshair is on, or null for nothing in reach. */
    public class_239 field_1765;
    private class_634 connection;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private boolean paused;
    private boolean running = true;
    private float tickDelta;

    /**
     * Host: starts the client with its game folder at gameDir; the mods' entrypoints (fabric.mod.json "main" then
     * "client") run, as the loader runs them.
     */
    public class_310(Path gameDir) {
        instance = this;
        window = new class_1041(854, 480, 2);
        framebuffer = new class_276(window.width(), window.height());
        FabricLoader.getInstance().invokeEntrypoints("main");
        FabricLoader.getInstance().invokeEntrypoints("client");
        field_1690 = new class_315(gameDir);
        resources = new class_3300(Thread.currentThread().getContextClassLoader());
        loadLanguage();
        textures = new class_1060(resources);
        models = new class_1092(resources);
        itemRenderer = new class_918(models);
        gameRenderer = new class_757(this);
        soundManager = new class_1144(resources, field_1690);
        try {
            gameRenderer.loadShaders(resources);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        method_1507(null);
    }

    /** en_us.json of every namespace into the language map translated texts read. */
    private void loadLanguage() {
        for (class_2960 file : resources.method_14488("lang", id -> id.method_12832().equals("lang/en_us.json")).keySet()) {
            try (InputStream in = resources.open(file)) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(
                        new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                    class_5250.TRANSLATIONS.put(e.getKey(), e.getValue().getAsString());
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public static class_310 method_1551() {
        return instance;
    }

    public static boolean method_29611() {
        return instance.field_1690.fabulousGraphics;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_276 method_1522() {
        return framebuffer;
    }

    public class_1060 method_1531() {
        return textures;
    }

    public class_1092 method_1554() {
        return models;
    }

    public class_918 method_1480() {
        return itemRenderer;
    }

    /** Host: the game renderer. */
    public class_757 gameRenderer() {
        return gameRenderer;
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    public class_3300 method_1478() {
        return resources;
    }

    /** The stand-in shows no loading overlay. */
    public Object method_18506() {
        return null;
    }

    /** The camera follows the local player. */
    public class_1297 method_1560() {
        return field_1724;
    }

    public boolean method_1493() {
        return paused;
    }

    public float method_1488() {
        return tickDelta;
    }

    /** Runs the task on the client thread at the start of the next tick. */
    public void execute(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    public void method_1592() {
        running = false;
    }

    /** Host: false once something asked the client to stop. */
    public boolean running() {
        return running;
    }

    /** Host: the connection to the server, or null when not in a world. */
    public class_634 connection() {
        return connection;
    }

    /**
     * Shows a screen (null for the game; with no world that is the title screen, with a dead player the death
     * screen), sizing and building it; the cursor is freed for a screen and locked to the game otherwise.
     */
    public void method_1507(class_437 screen) {
        if (screen == null && field_1687 == null) {
            screen = new class_442();
        } else if (screen == null && field_1724 != null && field_1724.method_29504()) {
            screen = new class_418();
        }
        field_1755 = screen;
        if (screen == null) {
            field_1729.method_1612();
            return;
        }
        field_1729.method_1610();
        class_304.method_1437();
        int width = window.method_4486();
        int height = window.method_4502();
        screen.method_25423(this, width, height);
        ScreenEvents.AFTER_INIT.invoker().afterInit(this, screen, width, height);
    }

    /** Host: joins the server as this player: the client world shows the player's world and the game screen opens. */
    public void connect(class_3222 serverPlayer) {
        connection = new class_634(serverPlayer);
        field_1687 = new class_638(serverPlayer.method_37908());
        field_1724 = new class_746(this, field_1687, serverPlayer);
        field_1724.setPosition(serverPlayer.method_23317(), serverPlayer.method_23318(), serverPlayer.method_23321());
        field_1724.method_36456(serverPlayer.method_36454());
        field_1724.method_36457(serverPlayer.method_36455());
        field_1687.addEntity(field_1724);
        connection.receive(field_1724);
        method_1507(null);
    }

    /** Host: leaves the server (DISCONNECT runs) and returns to the title screen. */
    public void disconnect() {
        class_634 left = connection;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(left, this);
        left.serverPlayer().method_51469().method_8503().leave(left.serverPlayer());
        connection = null;
        field_1724 = null;
        field_1687 = null;
        field_1765 = null;
        method_1507(null);
    }

    /**
     * Host: one client tick: queued tasks, what the server sent, the screen, the use key, the world (unless paused),
     * the HUD and sounds, the death screen, then END_CLIENT_TICK; last the player's state goes to the server.
     */
    public void tick() {
        for (Runnable task; (task = pollTask()) != null; ) {
            task.run();
        }
        paused = field_1755 != null && field_1755.method_25421();
        if (connection != null) connection.receive(field_1724);
        if (field_1755 != null) field_1755.method_25393();
        if (field_1755 == null && field_1724 != null) {
            while (field_1690.keyUse.method_1436()) {
                doItemUse();
            }
        }
        if (field_1687 != null && !paused) field_1687.tick();
        field_1705.tick();
        soundManager.tick();
        if (field_1724 != null && field_1724.method_29504() && !(field_1755 instanceof class_418)) {
            method_1507(null);
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        if (connection != null) connection.send(field_1724);
    }

    private Runnable pollTask() {
        synchronized (tasks) {
            return tasks.poll();
        }
    }

    /**
     * Using (right-click): on an entity in the crosshair UseEntityCallback decides first; otherwise the item in
     * each hand in turn is used until one goes through.
     */
    private void doItemUse() {
        for (class_1268 hand : class_1268.values()) {
            if (field_1765 instanceof class_3966 hit) {
                class_1269 result = UseEntityCallback.EVENT.invoker().interact(field_1724, field_1687, hand,
                        hit.method_17782(), hit);
                if (result != class_1269.field_5811) return;
            }
            class_1799 stack = field_1724.method_5998(hand);
            if (!stack.method_7960() && stack.method_7909().method_7836(field_1687, field_1724, hand).success()) return;
        }
    }

    /**
     * Host: one frame: the cursor turns the player, then the game renderer draws the frame (the world, then the HUD
     * in a world and the screen); returns the GUI's recorded draws.
     */
    public class_332 render(float tickDelta) {
        this.tickDelta = tickDelta;
        field_1729.method_1606();
        gameRenderer.method_3192(tickDelta, System.nanoTime(), true);
        return gameRenderer.gui();
    }
}
