// Stand-in for Minecraft's ParticleEffect (class_2394): a particle kind with its parameters.
package net.minecraft;

public interface class_2394 {
}
