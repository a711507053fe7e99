// Stand-in for Minecraft's Direction (class_2350): the six block faces, with their unit offsets.
package net.minecraft;

public enum class_2350 {
    field_11033("down", 0, -1, 0),
    field_11036("up", 0, 1, 0),
    field_11043("north", 0, 0, -1),
    field_11035("south", 0, 0, 1),
    field_11039("west", -1, 0, 0),
    field_11034("east", 1, 0, 0);

    final String name;
    final int dx, dy, dz;

    class_2350(String name, int dx, int dy, int dz) {
        this.name = name;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    /** Host: the face on the other side. */
    class_2350 opposite() {
        return values()[ordinal() ^ 1];
    }

    public enum class_2351 {
        field_11048, field_11052, field_11051
    }
}
