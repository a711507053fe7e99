// Stand-in for Minecraft's Input (class_744): the movement the player asks for this tick.
package net.minecraft;

public abstract class class_744 {
    public boolean field_3910; // forward
    public boolean field_3909; // back
    public boolean field_3908; // left
    public boolean field_3906; // right
    public boolean field_3904; // jumping
    public boolean field_3903; // sneaking
    public float field_3907;   // sideways, -1 to 1
    public float field_3905;   // forward, -1 to 1

    /** Reads this tick's movement; while slowed both axes scale by slowFactor. */
    public abstract void method_3129(boolean slow, float slowFactor);
}
