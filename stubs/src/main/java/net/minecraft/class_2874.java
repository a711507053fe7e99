// Stand-in for Minecraft's DimensionType (class_2874): a dimension's lowest block Y and its height.
package net.minecraft;

public final class class_2874 {
    private final int minY;
    private final int height;

    /** Host: a dimension from {@code minY} up, {@code height} blocks tall (both multiples of 16). */
    public class_2874(int minY, int height) {
        if ((minY & 15) != 0 || (height & 15) != 0 || height <= 0) {
            throw new IllegalArgumentException("min_y and height must be positive multiples of 16");
        }
        this.minY = minY;
        this.height = height;
    }

    /** Host: the lowest block Y. */
    public int minY() {
        return minY;
    }

    public int comp_653() {
        return height;
    }
}
