// Stand-in for Minecraft's MinecraftServer: one overworld, the players online, the game rules and data-driven
// registries; tick() handles what clients sent, ticks the world, then runs Fabric's END_SERVER_TICK callbacks in
// registration order. join() connects a player (firing JOIN), stop() fires SERVER_STOPPING and unloads everyone.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1928;
import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_2874;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_4076;
import net.minecraft.class_5455;

public class MinecraftServer {
    private final class_3324 playerManager = new class_3324();
    private final class_1928 gameRules = new class_1928();
    private final class_5455 registryManager = new class_5455();
    private final class_3218 overworld;
    private int ticks;
    private boolean running = true;

    /**
     * Host: a server whose overworld runs from Y -64 up to 320 and is generated flat: tuff up to Y -5, dirt to -2 and
     * coarse dirt at -1, so the ground's top is at Y 0.
     */
    public MinecraftServer() {
        this.overworld = new class_3218(this, new class_2874(-64, 384), flat());
    }

    private static List<class_2680> flat() {
        List<class_2680> layers = new ArrayList<>(Collections.nCopies(60, class_2246.field_27165.method_9564()));
        layers.addAll(Collections.nCopies(3, class_2246.field_10566.method_9564()));
        layers.add(class_2246.field_10253.method_9564());
        return layers;
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public int method_3780() {
        return ticks;
    }

    /** Host: the only world. */
    public class_3218 overworld() {
        return overworld;
    }

    /** Host: the game rules. */
    public class_1928 gameRules() {
        return gameRules;
    }

    /** Host: the data-driven registries. */
    public class_5455 registryManager() {
        return registryManager;
    }

    /** Host: one server tick. */
    public void tick() {
        if (!running) {
            throw new IllegalStateException("The server has stopped");
        }
        ticks++;
        for (class_3222 player : playerManager.method_14571()) {
            player.field_13987.handleIncoming();
        }
        overworld.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** Host: {@code count} server ticks. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            tick();
        }
    }

    /** Host: connects a player standing at (x, y, z), fires JOIN, and returns them. */
    public class_3222 join(String name, double x, double y, double z) {
        class_3222 player = new class_3222(overworld, name);
        player.setPosition(x, y, z);
        return join(player);
    }

    /** Host: connects a player made beforehand (tags, position and game mode already set), fires JOIN. */
    public class_3222 join(class_3222 player) {
        overworld.method_8497(class_4076.method_42615(player.method_23317()), class_4076.method_42615(player.method_23321()));
        overworld.addEntity(player);
        playerManager.add(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, player.field_13987, this);
        return player;
    }

    /** Host: a player disconnects. */
    public void leave(class_3222 player) {
        playerManager.remove(player);
        overworld.removeEntity(player);
    }

    /** Host: stops the server: SERVER_STOPPING runs, then players leave and every entity is unloaded. */
    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        running = false;
        for (class_3222 player : new ArrayList<>(playerManager.method_14571())) {
            leave(player);
        }
        for (class_1297 entity : new ArrayList<>(overworld.entities())) {
            entity.method_5650(class_1297.class_5529.UNLOADED);
        }
    }
}
