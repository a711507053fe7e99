// Stand-in for Minecraft's ServerWorld (class_3218): the server's world, with its chunk manager (tickets, light,
// watchers), players, and the sounds and particles it sends kept in lists, as nothing on the server reads them back.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_3215 chunkManager;
    /** Host: every sound played, in order. */
    public final List<Sound> sounds = new ArrayList<>();
    /** Host: every particle burst sent, in order (viewer null: shown to whoever is near). */
    public final List<Particles> particles = new ArrayList<>();

    /** Host: a played sound. */
    public record Sound(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
    }

    /** Host: a sent particle burst. */
    public record Particles(class_3222 viewer, class_2394 particle, boolean force, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
    }

    /** Host: a server world of the given dimension, generated flat from {@code layers} (bottom first). */
    public class_3218(MinecraftServer server, class_2874 dimension, List<class_2680> layers) {
        super(false, dimension, layers);
        this.server = server;
        this.chunkManager = new class_3215(this);
    }

    @Override
    public MinecraftServer method_8503() {
        return server;
    }

    public class_3215 method_14178() {
        return chunkManager;
    }

    @Override
    public List<class_3222> method_18456() {
        List<class_3222> players = new ArrayList<>();
        for (class_1297 entity : entities()) {
            if (entity instanceof class_3222 player) {
                players.add(player);
            }
        }
        return players;
    }

    public class_1928 method_8450() {
        return server.gameRules();
    }

    public class_5455 method_30349() {
        return server.registryManager();
    }

    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category,
            float volume, float pitch) {
        sounds.add(new Sound(except, x, y, z, sound, category, volume, pitch));
    }

    @Override
    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch,
            boolean useDistance) {
        sounds.add(new Sound(null, x, y, z, sound, category, volume, pitch));
    }

    @Override
    public void method_8466(class_2394 particle, boolean alwaysSpawn, double x, double y, double z, double vx, double vy,
            double vz) {
        particles.add(new Particles(null, particle, alwaysSpawn, x, y, z, 0, vx, vy, vz, 1.0));
    }

    /** Sends the burst to the viewer if they are within 32 blocks, or 512 when forced; true if sent. */
    public <T extends class_2394> boolean method_14166(class_3222 viewer, T particle, boolean force, double x, double y,
            double z, int count, double dx, double dy, double dz, double speed) {
        if (viewer.method_51469() != this || viewer.method_19538().method_1025(new class_243(x, y, z)) > (force ? 512.0 * 512.0 : 32.0 * 32.0)) {
            return false;
        }
        particles.add(new Particles(viewer, particle, force, x, y, z, count, dx, dy, dz, speed));
        return true;
    }

    @Override
    public void tick() {
        chunkManager.tick();
        super.tick();
    }
}
