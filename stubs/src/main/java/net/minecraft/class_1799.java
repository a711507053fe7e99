// Stand-in for Minecraft's ItemStack (class_1799): an item and how many.
package net.minecraft;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_7923.AIR_ITEM, 0);

    private final class_1792 item;
    private int count;

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item.method_8389();
        this.count = count;
    }

    public class_1792 method_7909() {
        return method_7960() ? class_7923.AIR_ITEM : item;
    }

    public boolean method_7960() {
        return item == class_7923.AIR_ITEM || count <= 0;
    }

    public boolean method_31573(class_6862<class_1792> tag) {
        return class_7923.field_41178.isIn(method_7909(), tag);
    }

    /** The tooltip: the item's name, then the lines the item adds. */
    public java.util.List<class_2561> method_7950(class_1657 player, class_1836 context) {
        java.util.List<class_2561> lines = new java.util.ArrayList<>();
        // The first line is only the translation of the item's key, whereas Minecraft's ItemStack
        // shows the stack's own name, which a custom name replaces and rarity colours.
        lines.add(class_2561.method_43471(method_7909().method_7876()));
        method_7909().method_7851(this, player == null ? null : player.method_37908(), lines, context);
        return lines;
    }

    @Override
    public String toString() {
        return count + " " + item;
    }
}
