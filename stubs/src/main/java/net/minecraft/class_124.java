// Stand-in for Minecraft's Formatting (class_124): the chat colours and modifiers the mod names.
package net.minecraft;

public enum class_124 {
    field_1063('8', 0x555555), // DARK_GRAY
    field_1064('5', 0xAA00AA), // DARK_PURPLE
    field_1080('7', 0xAAAAAA), // GRAY
    field_1065('c', 0xFF5555), // RED
    field_1056('o', -1); // ITALIC

    final char code;
    /** The colour as 0xRRGGBB, or -1 for a modifier. */
    final int color;

    class_124(char code, int color) {
        this.code = code;
        this.color = color;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
