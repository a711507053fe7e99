// Stand-in for Minecraft's SubtitleS2CPacket (class_5903): the subtitle line under a title.
package net.minecraft;

public record class_5903(class_2561 text) implements class_2596 {
}
