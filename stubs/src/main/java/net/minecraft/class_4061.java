// Stand-in for Minecraft's AttackIndicator (class_4061): where the attack cooldown shows.
package net.minecraft;

public enum class_4061 {
    field_18151, // off
    field_18152, // crosshair
    field_18153  // hotbar
}
