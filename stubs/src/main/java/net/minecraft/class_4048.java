// Stand-in for Minecraft's EntityDimensions (class_4048): an entity's width and height.
package net.minecraft;

public final class class_4048 {
    public final float field_18067;
    public final float field_18068;

    public class_4048(float width, float height) {
        this.field_18067 = width;
        this.field_18068 = height;
    }

    public class_238 method_30231(double x, double y, double z) {
        double half = field_18067 / 2.0;
        return new class_238(x - half, y, z - half, x + half, y + field_18068, z + half);
    }
}
