// Stand-in for Minecraft's ItemPlacementContext (class_1750): where a block is being placed, and into which world.
package net.minecraft;

public class class_1750 {
    private final class_1937 world;
    private final class_2338 pos;

    /** Host: a placement at {@code pos}. */
    public class_1750(class_1937 world, class_2338 pos) {
        this.world = world;
        this.pos = pos;
    }

    public class_2338 method_8037() {
        return pos;
    }

    public class_1937 method_8045() {
        return world;
    }
}
