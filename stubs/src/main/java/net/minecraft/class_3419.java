// Stand-in for Minecraft's SoundCategory (class_3419): the volume groups sounds play under.
package net.minecraft;

public enum class_3419 {
    field_15250("master"),
    field_15256("ambient"),
    field_15248("players");

    final String name;

    class_3419(String name) {
        this.name = name;
    }
}
