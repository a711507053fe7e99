// Stand-in for Minecraft's PalettedContainer (class_2841): a cube of values stored as numbers from an id list;
// class_6563 says how large the cube is (16 per side for block states, 4 for biomes).
package net.minecraft;

import java.util.function.Predicate;

public class class_2841<T> {
    private final class_2361<T> ids;
    private final T fill;
    private final int size;
    /** Raw ids, x fastest then z then y; null while every entry is still the fill value. */
    private int[] data;

    public class_2841(class_2361<T> ids, T fill, class_6563 provider) {
        this.ids = ids;
        this.fill = fill;
        this.size = provider.size;
    }

    private int index(int x, int y, int z) {
        return (y * size + z) * size + x;
    }

    /** Host: the value at local coordinates. */
    public T get(int x, int y, int z) {
        return data == null ? fill : ids.get(data[index(x, y, z)]);
    }

    /** Host: stores a value and returns the one it replaced. */
    public T swap(int x, int y, int z, T value) {
        if (data == null) {
            if (value == fill) {
                return fill;
            }
            data = new int[size * size * size];
            java.util.Arrays.fill(data, ids.rawId(fill));
        }
        int i = index(x, y, z);
        T old = ids.get(data[i]);
        data[i] = ids.rawId(value);
        return old;
    }

    /** Host: whether any entry passes. */
    public boolean hasAny(Predicate<T> test) {
        if (data == null) {
            return test.test(fill);
        }
        java.util.BitSet seen = new java.util.BitSet();
        for (int id : data) {
            if (!seen.get(id)) {
                seen.set(id);
                if (test.test(ids.get(id))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Host: counts the entries that pass. */
    public int count(Predicate<T> test) {
        if (data == null) {
            return test.test(fill) ? size * size * size : 0;
        }
        int n = 0;
        for (int id : data) {
            if (test.test(ids.get(id))) {
                n++;
            }
        }
        return n;
    }

    public static final class class_6563 {
        public static final class_6563 field_34569 = new class_6563(16);
        /** Host: a biome cube, 4 per side. */
        public static final class_6563 BIOMES = new class_6563(4);

        final int size;

        private class_6563(int size) {
            this.size = size;
        }
    }
}
