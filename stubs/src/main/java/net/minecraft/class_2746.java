// Stand-in for Minecraft's BooleanProperty (class_2746): a true/false block-state property.
package net.minecraft;

import java.util.List;

public final class class_2746 extends class_2769<Boolean> {
    class_2746(String name) {
        super(name, List.of(true, false));
    }
}
