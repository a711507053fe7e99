// Stand-in for Minecraft's Formatting (class_124): the chat colours and modifiers the mod names.
package net.minecraft;

public enum class_124 {
    field_1063("DARK_GRAY", '8', 0x555555),
    field_1064("DARK_PURPLE", '5', 0xAA00AA),
    field_1080("GRAY", '7', 0xAAAAAA),
    field_1065("RED", 'c', 0xFF5555),
    field_1056("ITALIC", 'o', -1);

    final String name;
    final char code;
    /** The colour as 0xRRGGBB, or -1 for a modifier. */
    final int color;

    class_124(String name, char code, int color) {
        this.name = name;
        this.code = code;
        this.color = color;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
