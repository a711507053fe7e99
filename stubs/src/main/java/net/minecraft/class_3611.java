// Stand-in for Minecraft's Fluid (class_3611): only as the element type of fluid tags; the stand-in has no fluids.
package net.minecraft;

public abstract class class_3611 {
}
