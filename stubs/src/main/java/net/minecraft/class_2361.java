// Stand-in for Minecraft's IdList (class_2361): numbers every value it is given, both ways.
package net.minecraft;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class class_2361<T> {
    private final List<T> values = new ArrayList<>();
    private final Map<T, Integer> ids = new IdentityHashMap<>();

    /** Host: the value's number, assigning the next one on first sight. */
    public synchronized int rawId(T value) {
        return ids.computeIfAbsent(value, v -> {
            values.add(v);
            return values.size() - 1;
        });
    }

    /** Host: the value with this number. */
    public synchronized T get(int id) {
        return values.get(id);
    }
}
