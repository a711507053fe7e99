// Stand-in for Minecraft's TitleS2CPacket (class_5904): the big title text; showing one brings up the subtitle.
package net.minecraft;

public record class_5904(class_2561 text) implements class_2596 {
}
