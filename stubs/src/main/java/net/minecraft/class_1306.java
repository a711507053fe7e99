// Stand-in for Minecraft's Arm (class_1306): the player's main hand side.
package net.minecraft;

public enum class_1306 {
    field_6182, // left
    field_6183  // right
}
