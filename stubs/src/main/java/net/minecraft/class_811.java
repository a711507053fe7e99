// Stand-in for Minecraft's ModelTransformationMode (class_811): where an item is being drawn.
package net.minecraft;

public enum class_811 {
    /** Held in the right hand, seen by its holder. */
    field_4322,
    /** Held in the left hand, seen by its holder. */
    field_4321,
    /** In an inventory slot. */
    field_4317;

    public boolean method_29998() {
        return this == field_4322 || this == field_4321;
    }
}
