// Stand-in for Minecraft's ChunkSectionPos (class_4076): a 16-cube section's coordinates, and block/section maths.
package net.minecraft;

public record class_4076(int x, int y, int z) {
    public static int method_18675(int block) {
        return block >> 4;
    }

    public static int method_42615(double coord) {
        return class_3532.method_15357(coord) >> 4;
    }

    public static int method_18688(int section) {
        return section << 4;
    }

    public static class_4076 method_18681(class_1923 chunk, int sectionY) {
        return new class_4076(chunk.field_9181, sectionY, chunk.field_9180);
    }
}
