// Stand-in for Minecraft's ClientWorld (class_638): the client's view of the integrated server's world. Its blocks
// and chunks are the server world's (as chunk packets would keep them), its entities are the client's own (the local
// player) with the server's others found by id, its time follows the server's; sounds play through the client's
// sound manager and particles are recorded.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

public class class_638 extends class_1937 {
    private final class_1937 shown;
    private final class_5819 random = class_1113.method_43221();
    private final List<Particle> particles = new ArrayList<>();

    /** Host: one particle as it was added. */
    public record Particle(class_2394 particle, boolean alwaysSpawn, double x, double y, double z, double vx, double vy,
                           double vz) {
    }

    /** Host: the client world showing this server world. */
    public class_638(class_1937 shown) {
        super(true, shown.method_8597(), List.of());
        this.shown = shown;
        this.time = shown.method_8510();
    }

    @Override
    public MinecraftServer method_8503() {
        return null;
    }

    @Override
    public boolean isChunkLoaded(int cx, int cz) {
        return shown.isChunkLoaded(cx, cz);
    }

    @Override
    public class_2818 loadedChunk(int cx, int cz) {
        return shown.loadedChunk(cx, cz);
    }

    @Override
    public class_2818 method_8497(int cx, int cz) {
        return shown.method_8497(cx, cz);
    }

    @Override
    public class_1297 method_8469(int id) {
        class_1297 own = super.method_8469(id);
        return own != null ? own : shown.method_8469(id);
    }

    @Override
    public List<? extends class_1657> method_18456() {
        List<class_1657> players = new ArrayList<>();
        for (class_1297 entity : entities()) {
            if (entity instanceof class_1657 player) players.add(player);
        }
        return players;
    }

    /**
     * Plays at the place; with useDistance a sound further than 10 blocks from the player arrives a tick
     * late per block (20 blocks a second).
     */
    @Override
    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume,
            float pitch, boolean useDistance) {
        class_310 client = class_310.method_1551();
        int delay = 0;
        if (useDistance && client.field_1724 != null) {
            double distance = Math.sqrt(client.field_1724.method_19538().method_1025(new class_243(x, y, z)));
            if (distance > 10.0) delay = (int) distance;
        }
        client.method_1483().method_4873(new class_1109(sound.method_14833(), category, volume, pitch,
                class_5819.method_43049(random.method_43055()), false, delay, class_1113.class_1114.field_5476, x, y, z,
                false));
    }

    @Override
    public void method_8466(class_2394 particle, boolean alwaysSpawn, double x, double y, double z, double vx,
            double vy, double vz) {
        particles.add(new Particle(particle, alwaysSpawn, x, y, z, vx, vy, vz));
    }

    /** Host: every particle added so far. */
    public List<Particle> particles() {
        return particles;
    }

    /** The server's time, then a tick of the client's own entities. */
    @Override
    public void tick() {
        time = shown.method_8510();
        for (class_1297 entity : new ArrayList<>(entities())) {
            if (!entity.method_31481()) entity.tick();
        }
    }
}
