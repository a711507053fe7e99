// Stand-in for Minecraft's World (class_1937): chunks of 16-cube sections from bottomY up to an exclusive top,
// generated flat from a list of layers the first time one is asked for; the entities in it, world time, block
// updates between neighbours, and entity queries. Vanilla height conventions: method_31600 is bottom + height.
package net.minecraft;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;

public abstract class class_1937 implements class_1936 {
    private final boolean client;
    private final class_2874 dimension;
    private final List<class_2680> layers;
    private final Long2ObjectOpenHashMap<class_2818> chunks = new Long2ObjectOpenHashMap<>();
    private final List<class_1297> entities = new ArrayList<>();
    protected long time;

    /**
     * Host: a world of the given dimension whose new chunks are flat: {@code layers.get(0)} at the bottom Y, the next
     * above it, and air over the last.
     */
    protected class_1937(boolean client, class_2874 dimension, List<class_2680> layers) {
        this.client = client;
        this.dimension = dimension;
        this.layers = List.copyOf(layers);
    }

    public boolean method_8608() {
        return client;
    }

    public long method_8510() {
        return time;
    }

    public abstract MinecraftServer method_8503();

    public class_2874 method_8597() {
        return dimension;
    }

    public int method_31607() {
        return dimension.minY();
    }

    public int method_31600() {
        return dimension.minY() + dimension.comp_653();
    }

    public int method_31604(int index) {
        return index + (method_31607() >> 4);
    }

    /** Host: whether the chunk is loaded. */
    public boolean isChunkLoaded(int cx, int cz) {
        return chunks.containsKey(class_1923.pack(cx, cz));
    }

    /** Host: the loaded chunk, or null. */
    public class_2818 loadedChunk(int cx, int cz) {
        return chunks.get(class_1923.pack(cx, cz));
    }

    public class_2818 method_8497(int cx, int cz) {
        long key = class_1923.pack(cx, cz);
        class_2818 chunk = chunks.get(key);
        if (chunk == null) {
            chunk = generate(new class_1923(cx, cz));
            chunks.put(key, chunk);
        }
        return chunk;
    }

    /** A new chunk, flat from the layers. */
    private class_2818 generate(class_1923 pos) {
        class_2826[] sections = new class_2826[dimension.comp_653() >> 4];
        for (int i = 0; i < sections.length; i++) {
            class_2841<class_2680> blocks = new class_2841<>(class_2248.field_10651, class_2246.field_10124.method_9564(),
                    class_2841.class_6563.field_34569);
            for (int y = 0; y < 16; y++) {
                int layer = (i << 4) + y;
                if (layer < layers.size() && !layers.get(layer).method_26215()) {
                    for (int x = 0; x < 16; x++) {
                        for (int z = 0; z < 16; z++) {
                            blocks.swap(x, y, z, layers.get(layer));
                        }
                    }
                }
            }
            sections[i] = new class_2826(blocks, new class_2841<>(BIOMES, PLAINS, class_2841.class_6563.BIOMES));
        }
        return new class_2818(this, pos, sections);
    }

    private static final class_2361<class_2960> BIOMES = new class_2361<>();
    private static final class_2960 PLAINS = new class_2960("minecraft", "plains");

    @Override
    public class_2680 method_8320(class_2338 pos) {
        if (pos.method_10264() < method_31607() || pos.method_10264() >= method_31600()) {
            return class_2246.field_10124.method_9564();
        }
        return method_8497(pos.method_10263() >> 4, pos.method_10260() >> 4).method_8320(pos);
    }

    /**
     * Host: sets a block and lets the six neighbours react (ConnectedBlock and the like), as placing or breaking
     * does in the game; returns the old state.
     */
    public class_2680 setBlockState(class_2338 pos, class_2680 state) {
        return setBlockState(pos, state, 512);
    }

    private class_2680 setBlockState(class_2338 pos, class_2680 state, int depth) {
        if (pos.method_10264() < method_31607() || pos.method_10264() >= method_31600()) {
            return state;
        }
        class_2680 old = method_8497(pos.method_10263() >> 4, pos.method_10260() >> 4).setBlockState(pos, state);
        if (old != state && depth > 0) {
            for (class_2350 side : class_2350.values()) {
                class_2338 neighbour = pos.method_10093(side);
                class_2680 was = method_8320(neighbour);
                class_2680 now = was.method_26204().method_9559(was, side.opposite(), state, this, neighbour, pos);
                if (now != was) {
                    setBlockState(neighbour, now, depth - 1);
                }
            }
        }
        return old;
    }

    public int method_8624(class_2902.class_2903 type, int x, int z) {
        class_2818 chunk = loadedChunk(x >> 4, z >> 4);
        return chunk == null ? method_31607() : chunk.method_12005(type, x & 15, z & 15) + 1;
    }

    /** Host: puts an entity into the world. */
    public void addEntity(class_1297 entity) {
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
    }

    /** Called when an entity is removed or leaves. */
    public void removeEntity(class_1297 entity) {
        entities.remove(entity);
    }

    /** Host: every entity in the world. */
    public List<class_1297> entities() {
        return Collections.unmodifiableList(entities);
    }

    public class_1297 method_8469(int id) {
        for (class_1297 entity : entities) {
            if (entity.method_5628() == id) {
                return entity;
            }
        }
        return null;
    }

    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        List<class_1297> found = new ArrayList<>();
        for (class_1297 entity : entities) {
            if (entity != except && entity.method_5829().intersects(box) && predicate.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    public <T extends class_1297> List<T> method_8390(Class<T> kind, class_238 box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (class_1297 entity : entities) {
            if (kind.isInstance(entity) && entity.method_5829().intersects(box) && predicate.test(kind.cast(entity))) {
                found.add(kind.cast(entity));
            }
        }
        return found;
    }

    public abstract List<? extends class_1657> method_18456();

    /** Whether no block with a shape overlaps the box (entities do not count). */
    public boolean method_8587(class_1297 entity, class_238 box) {
        return !anyBlock(box, this::hasShape);
    }

    public boolean method_22345(class_238 box) {
        return anyBlock(box, pos -> !method_8316(pos).method_15769());
    }

    private boolean anyBlock(class_238 box, Predicate<class_2338> test) {
        for (int x = class_3532.method_15357(box.minX); x < Math.ceil(box.maxX); x++) {
            for (int y = class_3532.method_15357(box.minY); y < Math.ceil(box.maxY); y++) {
                for (int z = class_3532.method_15357(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    if (test.test(new class_2338(x, y, z))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean hasShape(class_2338 pos) {
        return !method_8320(pos).method_26202(this, pos, class_3726.method_16194()).method_1110();
    }

    /** The highest top of a block with a shape under the box's footprint, between {@code toY} and the box's bottom. */
    double floorBelow(class_238 box, double toY) {
        for (int y = class_3532.method_15357(box.minY - 1.0E-7); y >= class_3532.method_15357(toY); y--) {
            for (int x = class_3532.method_15357(box.minX); x < Math.ceil(box.maxX); x++) {
                for (int z = class_3532.method_15357(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    if (isChunkLoaded(x >> 4, z >> 4) && hasShape(new class_2338(x, y, z))) {
                        return y + 1.0;
                    }
                }
            }
        }
        return Double.NEGATIVE_INFINITY;
    }

    /** Host: a block ray from {@code from} to {@code to}. */
    public class_3965 raycastBlocks(class_243 from, class_243 to) {
        return method_17742(new class_3959(from, to, class_3959.class_3960.field_23142, class_3959.class_242.field_1348, null));
    }

    public abstract void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume,
            float pitch, boolean useDistance);

    public abstract void method_8466(class_2394 particle, boolean alwaysSpawn, double x, double y, double z,
            double vx, double vy, double vz);

    /** Host: one tick of world time and of every entity in loaded chunks. */
    public void tick() {
        time++;
        for (class_1297 entity : new ArrayList<>(entities)) {
            if (!entity.method_31481() && isChunkLoaded(class_4076.method_42615(entity.method_23317()),
                    class_4076.method_42615(entity.method_23321()))) {
                entity.tick();
            }
        }
    }
}
