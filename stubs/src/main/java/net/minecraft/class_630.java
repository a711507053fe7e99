// Stand-in for Minecraft's ModelPart (class_630): one part of an entity model and its rotation in radians.
package net.minecraft;

public final class class_630 {
    public float field_3654;
    public float field_3675;
    public float field_3674;
}
