// Stand-in for Minecraft's EnderDragonEntity (class_1510), for instanceof only.
package net.minecraft;

public abstract class class_1510 extends class_1309 {
    protected class_1510(class_1299<?> type, class_1937 world, float maxHealth) {
        super(type, world, maxHealth);
    }
}
