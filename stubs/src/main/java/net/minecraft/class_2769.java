// Stand-in for Minecraft's Property (class_2769): a named block-state property and its possible values.
package net.minecraft;

import java.util.List;

public abstract class class_2769<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    protected class_2769(String name, List<T> values) {
        this.name = name;
        this.values = values;
    }

    /** Host: the property's name. */
    public String name() {
        return name;
    }

    /** Host: every value, in order; the first is a fresh state's default. */
    public List<T> values() {
        return values;
    }

    @Override
    public String toString() {
        return name;
    }
}
