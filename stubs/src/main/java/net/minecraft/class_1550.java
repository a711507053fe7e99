// Stand-in for Minecraft's ElderGuardianEntity (class_1550), for instanceof only.
package net.minecraft;

public abstract class class_1550 extends class_1309 {
    protected class_1550(class_1299<?> type, class_1937 world, float maxHealth) {
        super(type, world, maxHealth);
    }
}
