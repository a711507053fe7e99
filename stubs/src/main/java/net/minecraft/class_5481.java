// Stand-in for Minecraft's OrderedText (class_5481): a line of text ready to draw.
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    /** Host: the characters of the line. */
    String string();
}
