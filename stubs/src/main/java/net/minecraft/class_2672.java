// Stand-in for Minecraft's ChunkDataS2CPacket (class_2672): a chunk sent whole to a client, as it stood when built
// (each section's blocks, null for an empty one).
package net.minecraft;

import java.util.BitSet;

public record class_2672(class_1923 pos, int bottomY, class_2680[][] sections) implements class_2596 {
    public class_2672(class_2818 chunk, class_3227 light, BitSet skyBits, BitSet blockBits) {
        this(chunk.method_12004(), chunk.method_31607(), copy(chunk));
    }

    private static class_2680[][] copy(class_2818 chunk) {
        class_2826[] sections = chunk.method_12006();
        class_2680[][] blocks = new class_2680[sections.length][];
        for (int i = 0; i < sections.length; i++) {
            if (sections[i].method_38292()) {
                continue;
            }
            blocks[i] = new class_2680[4096];
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        blocks[i][(y << 8) | (z << 4) | x] = sections[i].method_12254(x, y, z);
                    }
                }
            }
        }
        return blocks;
    }

    /** Host: the block at world coordinates inside this chunk, as sent. */
    public class_2680 blockAt(int x, int y, int z) {
        class_2680[] section = sections[(y - bottomY) >> 4];
        return section == null ? class_2246.field_10124.method_9564() : section[((y & 15) << 8) | ((z & 15) << 4) | (x & 15)];
    }
}
