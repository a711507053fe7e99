// Stand-in for Minecraft's ArmorStandEntity (class_1531): an armor stand, living but never a target.
package net.minecraft;

public class class_1531 extends class_1309 {
    /** Host: one in {@code world}. */
    public class_1531(class_1299<?> type, class_1937 world, float maxHealth) {
        super(type, world, maxHealth);
    }
}
