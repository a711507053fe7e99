// Stand-in for Minecraft's WitherEntity (class_1528), for instanceof only.
package net.minecraft;

public abstract class class_1528 extends class_1309 {
    protected class_1528(class_1299<?> type, class_1937 world, float maxHealth) {
        super(type, world, maxHealth);
    }
}
