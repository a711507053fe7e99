// Stand-in for Minecraft's WardenEntity (class_7260), for instanceof only.
package net.minecraft;

public abstract class class_7260 extends class_1309 {
    protected class_7260(class_1299<?> type, class_1937 world, float maxHealth) {
        super(type, world, maxHealth);
    }
}
