// Stand-in for Minecraft's RaycastContext (class_3959): a block ray from start to end, with which shapes (class_3960)
// and fluids (class_242) stop it and the entity casting it. Every stand-in block is a full cube and holds no fluid.
package net.minecraft;

public class class_3959 {
    final class_243 start;
    final class_243 end;

    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_1297 entity) {
        this.start = start;
        this.end = end;
    }

    public enum class_3960 {
        field_23142
    }

    public enum class_242 {
        field_1348
    }
}
