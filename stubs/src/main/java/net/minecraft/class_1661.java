// Stand-in for Minecraft's PlayerInventory (class_1661): 36 main slots (the first 9 the hotbar) and the off hand.
package net.minecraft;

import java.util.Arrays;

public class class_1661 {
    public static final int OFF_HAND = 36;

    private final class_1799[] slots = new class_1799[37];
    public int field_7545;

    public class_1661() {
        Arrays.fill(slots, class_1799.field_8037);
    }

    public int method_5439() {
        return slots.length;
    }

    public class_1799 method_5438(int slot) {
        return slots[slot];
    }

    /** Host: puts a stack in a slot. */
    public void setStack(int slot, class_1799 stack) {
        slots[slot] = stack;
    }
}
