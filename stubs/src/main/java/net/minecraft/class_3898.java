// Stand-in for Minecraft's ThreadedAnvilChunkStorage (class_3898): who is watching which chunk.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses a fixed view distance of ten chunks, where the game reads the server's configurable view
 * distance.
 */
public class class_3898 {
    /** How many chunks around them players watch. */
    private static final int VIEW_DISTANCE = 10;

    private final class_3218 world;

    class_3898(class_3218 world) {
        this.world = world;
    }

    public List<class_3222> method_17210(class_1923 pos, boolean onlyOnEdge) {
        List<class_3222> watching = new ArrayList<>();
        for (class_3222 player : world.method_18456()) {
            int dx = Math.abs(class_4076.method_42615(player.method_23317()) - pos.field_9181);
            int dz = Math.abs(class_4076.method_42615(player.method_23321()) - pos.field_9180);
            int distance = Math.max(dx, dz);
            if (onlyOnEdge ? distance == VIEW_DISTANCE : distance <= VIEW_DISTANCE) {
                watching.add(player);
            }
        }
        return watching;
    }
}
