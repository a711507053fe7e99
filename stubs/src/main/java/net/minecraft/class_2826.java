// Stand-in for Minecraft's ChunkSection (class_2826): a 16-cube of block states, the count of non-air blocks, and
// its biome cube.
package net.minecraft;

import java.util.function.Predicate;

public class class_2826 {
    private final class_2841<class_2680> blocks;
    private final class_2841<class_2960> biomes;
    private int nonAir;

    public class_2826(class_2841<class_2680> blocks, class_2841<class_2960> biomes) {
        this.blocks = blocks;
        this.biomes = biomes;
        this.nonAir = blocks.count(state -> !state.method_26215());
    }

    public class_2680 method_12254(int x, int y, int z) {
        return blocks.get(x, y, z);
    }

    /**
     * Ignores lock, which in Minecraft picks a locked or unlocked swap of the container.
     */
    public class_2680 method_12256(int x, int y, int z, class_2680 state, boolean lock) {
        class_2680 old = blocks.swap(x, y, z, state);
        nonAir += (state.method_26215() ? 0 : 1) - (old.method_26215() ? 0 : 1);
        return old;
    }

    public boolean method_38292() {
        return nonAir == 0;
    }

    public boolean method_19523(Predicate<class_2680> test) {
        return blocks.hasAny(test);
    }

    public class_2841<class_2960> method_38294() {
        return biomes;
    }
}
