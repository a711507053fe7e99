// Stand-in for Minecraft's WorldChunk (class_2818): a 16-wide column of sections from the world's bottom to its top
// (the live array), its heightmaps and block entities.
package net.minecraft;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class class_2818 implements class_1922 {
    private final class_1937 world;
    private final class_1923 pos;
    private final class_2826[] sections;
    private final Map<class_2902.class_2903, int[]> heightmaps = new EnumMap<>(class_2902.class_2903.class);
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();

    /** Host: a chunk of the given sections, bottom first; its heightmaps are computed at once. */
    public class_2818(class_1937 world, class_1923 pos, class_2826[] sections) {
        this.world = world;
        this.pos = pos;
        this.sections = sections;
        for (class_2902.class_2903 type : class_2902.class_2903.values()) {
            heightmaps.put(type, new int[256]);
        }
        class_2902.method_16684(this, heightmaps.keySet());
    }

    public class_1923 method_12004() {
        return pos;
    }

    public class_2826[] method_12006() {
        return sections;
    }

    public int method_31607() {
        return world.method_31607();
    }

    public int method_31602(int y) {
        return (y >> 4) - (world.method_31607() >> 4);
    }

    @Override
    public class_2680 method_8320(class_2338 at) {
        int i = method_31602(at.method_10264());
        if (at.method_10264() < world.method_31607() || i >= sections.length) {
            return class_2246.field_10124.method_9564();
        }
        return sections[i].method_12254(at.method_10263() & 15, at.method_10264() & 15, at.method_10260() & 15);
    }

    /** Host: sets a block as the world does, keeping the heightmaps; returns the old state. */
    public class_2680 setBlockState(class_2338 at, class_2680 state) {
        int i = method_31602(at.method_10264());
        if (at.method_10264() < world.method_31607() || i >= sections.length) {
            return state;
        }
        int x = at.method_10263() & 15, z = at.method_10260() & 15;
        class_2680 old = sections[i].method_12256(x, at.method_10264() & 15, z, state, false);
        if (old != state) {
            for (class_2902.class_2903 type : heightmaps.keySet()) {
                recomputeHeight(type, x, z);
            }
        }
        return old;
    }

    public int method_12005(class_2902.class_2903 type, int x, int z) {
        return heightmaps.get(type)[(z << 4) | x] - 1;
    }

    void recomputeHeight(class_2902.class_2903 type, int x, int z) {
        int bottom = world.method_31607();
        int height = bottom;
        for (int i = sections.length - 1; i >= 0 && height == bottom; i--) {
            if (sections[i].method_38292()) {
                continue;
            }
            for (int y = 15; y >= 0; y--) {
                if (type.method_16402().test(sections[i].method_12254(x, y, z))) {
                    height = bottom + (i << 4) + y + 1;
                    break;
                }
            }
        }
        heightmaps.get(type)[(z << 4) | x] = height;
    }

    public class_2586 method_8321(class_2338 at) {
        return blockEntities.get(at);
    }

    public void method_12041(class_2338 at) {
        blockEntities.remove(at);
    }

    public Set<class_2338> method_12021() {
        return Collections.unmodifiableSet(blockEntities.keySet());
    }

    /** Host: keeps a block entity at its position. */
    public void addBlockEntity(class_2586 entity) {
        blockEntities.put(entity.pos(), entity);
    }

    /** The sky-light surface: the stand-in computes no light. */
    public void method_51522() {
    }

    /** Marks the chunk for saving: the stand-in never saves chunks. */
    public void method_12008(boolean needsSaving) {
    }
}
