// Stand-in for Minecraft's BlockState (class_2680): one canonical combination of a block's property values.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class class_2680 {
    private final class_2248 block;
    private final Map<class_2769<?>, Comparable<?>> values;
    private Map<class_2769<?>, Map<Comparable<?>, class_2680>> neighbours;

    /** Host: made by the block's state manager only. */
    class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    void link(Map<Map<class_2769<?>, Comparable<?>>, class_2680> all) {
        neighbours = new HashMap<>();
        for (class_2769<?> property : values.keySet()) {
            Map<Comparable<?>, class_2680> byValue = new HashMap<>();
            for (Comparable<?> value : property.values()) {
                Map<class_2769<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
                changed.put(property, value);
                byValue.put(value, all.get(changed));
            }
            neighbours.put(property, byValue);
        }
    }

    public class_2248 method_26204() {
        return block;
    }

    public boolean method_27852(class_2248 other) {
        return block == other;
    }

    public boolean method_26215() {
        return block.settings.air;
    }

    public float method_26214(class_1922 world, class_2338 pos) {
        return block.settings.hardness;
    }

    public class_265 method_26202(class_1922 world, class_2338 pos, class_3726 context) {
        // Every non-air state is a full cube here, whatever the block, world, position or context;
        // Minecraft takes the shape from the block, so plants or slabs differ.
        return method_26215() ? class_265.EMPTY : class_265.FULL_CUBE;
    }

    public class_3610 method_26227() {
        // Always empty here, unlike Minecraft, where waterlogged states and fluid blocks return
        // their fluid.
        return class_3610.EMPTY;
    }

    public boolean method_31709() {
        // Always false here, while Minecraft answers true for blocks that provide a block entity.
        return false;
    }

    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        Map<Comparable<?>, class_2680> byValue = neighbours.get(property);
        if (byValue == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        class_2680 state = byValue.get(value);
        if (state == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        return state;
    }

    /** Host: a property's value. */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T get(class_2769<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        }
        return (T) value;
    }

    /** Host: whether the block needs a suitable tool to drop and to mine at full speed. */
    public boolean requiresTool() {
        return block.settings.requiresTool;
    }

    /** Host: the mining progress a player makes on this state per tick. */
    public float breakingDelta(class_1657 player, class_1922 world, class_2338 pos) {
        return block.method_9594(this, player, world, pos);
    }

    @Override
    public String toString() {
        // Prints values as a map, {name=value, ...}; Minecraft writes them in square brackets
        // joined by commas.
        return block + (values.isEmpty() ? "" : values.toString());
    }
}
