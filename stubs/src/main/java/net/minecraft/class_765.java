// Stand-in for Minecraft's LightmapTextureManager (class_765): the light map world rendering is handed. The stand-in
// draws nothing lit by it, so it holds nothing.
package net.minecraft;

public class class_765 {
}
