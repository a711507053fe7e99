// Stand-in for Minecraft's Heightmap (class_2902): per column, one above the highest block a type (class_2903)
// counts, stored per chunk and brought up to date by populate after direct section edits.
package net.minecraft;

import java.util.Set;
import java.util.function.Predicate;

public final class class_2902 {
    private class_2902() {
    }

    public static void method_16684(class_2818 chunk, Set<class_2903> types) {
        for (class_2903 type : types) {
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    chunk.recomputeHeight(type, x, z);
                }
            }
        }
    }

    /** Both types count any block or fluid: the stand-in has no leaves to tell them apart. */
    public enum class_2903 {
        field_13197, field_13203;

        public Predicate<class_2680> method_16402() {
            return state -> !state.method_26215() || !state.method_26227().method_15769();
        }
    }
}
