// Stand-in for Minecraft's ShapeContext (class_3726): who a collision shape is asked for.
package net.minecraft;

public interface class_3726 {
    static class_3726 method_16194() {
        return Absent.INSTANCE;
    }

    enum Absent implements class_3726 {
        INSTANCE
    }
}
