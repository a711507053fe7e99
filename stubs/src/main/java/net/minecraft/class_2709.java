// Stand-in for Minecraft's PositionFlag (class_2709): which teleport coordinates are relative. The mod only ever passes
// none, so the stand-in offers none.
package net.minecraft;

public enum class_2709 {
}
