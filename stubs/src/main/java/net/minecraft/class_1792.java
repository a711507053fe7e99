// Stand-in for Minecraft's Item (class_1792) and its Settings (class_1793): an item kind, its stack size and rarity,
// and, for tools, the blocks it mines and how fast.
package net.minecraft;

import java.util.List;

public class class_1792 implements class_1935 {
    private final class_1793 settings;

    public class_1792(class_1793 settings) {
        this.settings = settings;
    }

    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1271.pass();
    }

    public void method_7851(class_1799 stack, class_1937 world, List<class_2561> tooltip, class_1836 context) {
    }

    public String method_7876() {
        class_2960 id = class_7923.field_41178.getId(this);
        return id == null ? "item.unregistered" : "item." + id.method_12836() + "." + id.method_12832().replace('/', '.');
    }

    @Override
    public class_1792 method_8389() {
        return this;
    }

    /** Host: whether this item is a tool suited to the state (in the tool's mineable block tag). */
    public boolean isSuitableFor(class_2680 state) {
        return settings.mineable != null && class_7923.field_41175.isIn(state.method_26204(), settings.mineable);
    }

    /** Host: the mining speed on the state: the tool's speed where it is suited, else 1. */
    public float miningSpeed(class_2680 state) {
        return isSuitableFor(state) ? settings.miningSpeed : 1.0F;
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41178.getId(this);
        return id == null ? "unregistered item" : id.method_12832();
    }

    public static class class_1793 {
        int maxCount = 64;
        class_1814 rarity = class_1814.field_8906;
        boolean fireproof;
        class_6862<class_2248> mineable;
        float miningSpeed = 1.0F;

        public class_1793 method_7889(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public class_1793 method_7894(class_1814 rarity) {
            this.rarity = rarity;
            return this;
        }

        public class_1793 method_24359() {
            this.fireproof = true;
            return this;
        }

        /** Host: makes the item a tool that mines the blocks of {@code mineable} at {@code speed}. */
        public class_1793 tool(class_6862<class_2248> mineable, float speed) {
            this.mineable = mineable;
            this.miningSpeed = speed;
            return this;
        }
    }
}
