// Stand-in for Minecraft's ParticleTypes (class_2398): the particle kinds the mod spawns.
package net.minecraft;

public final class class_2398 {
    /** Block fragments, shown in the colours of a block state. */
    public static final class_2396<class_2388> field_11217 = new class_2396<>("block");

    private class_2398() {
    }
}
