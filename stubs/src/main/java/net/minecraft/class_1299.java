// Stand-in for Minecraft's EntityType (class_1299): an entity kind's id and size.
package net.minecraft;

public final class class_1299<T extends class_1297> {
    /** Host: the player's kind, 0.6 by 1.8 blocks. */
    public static final class_1299<class_1657> PLAYER = new class_1299<>("player", 0.6F, 1.8F);

    private final String id;
    private final class_4048 dimensions;

    /** Host: a kind of entity of the given size. */
    public class_1299(String id, float width, float height) {
        this.id = id;
        this.dimensions = new class_4048(width, height);
    }

    public class_4048 method_18386() {
        return dimensions;
    }

    @Override
    public String toString() {
        return id;
    }
}
