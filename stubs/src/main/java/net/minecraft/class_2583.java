// Stand-in for Minecraft's Style (class_2583): an immutable colour, italic flag and font for a piece of text.
package net.minecraft;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, false, null);

    /** 0xRRGGBB, or null for the default colour. */
    public final Integer color;
    public final boolean italic;
    public final class_2960 font;

    private class_2583(Integer color, boolean italic, class_2960 font) {
        this.color = color;
        this.italic = italic;
        this.font = font;
    }

    public class_2583 method_36139(int rgb) {
        return new class_2583(rgb & 0xFFFFFF, italic, font);
    }

    public class_2583 method_27704(class_2960 font) {
        return new class_2583(color, italic, font);
    }

    class_2583 with(class_124 formatting) {
        return formatting.color < 0 ? new class_2583(color, true, font) : new class_2583(formatting.color, italic, font);
    }
}
