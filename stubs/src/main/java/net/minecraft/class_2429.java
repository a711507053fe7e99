// Stand-in for Minecraft's ConnectingBlock (class_2429): only its six side properties, by direction.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class class_2429 {
    public static final Map<class_2350, class_2746> field_11329;

    static {
        // This map iterates north, east, south, west, up, down. Minecraft builds its map from an
        // EnumMap, so it iterates in Direction order.
        Map<class_2350, class_2746> sides = new LinkedHashMap<>();
        for (class_2350 side : new class_2350[]{class_2350.field_11043, class_2350.field_11034, class_2350.field_11035,
                class_2350.field_11039, class_2350.field_11036, class_2350.field_11033}) {
            sides.put(side, new class_2746(side.name));
        }
        field_11329 = Collections.unmodifiableMap(sides);
    }

    private class_2429() {
    }
}
