// Stand-in for Minecraft's DynamicRegistryManager (class_5455): the data-driven registries (here: damage types).
package net.minecraft;

import java.util.Map;

public final class class_5455 {
    /**
     * Holds only the damage-type registry, where the game's manager holds every data-driven
     * registry.
     */
    private final Map<class_5321<?>, class_7225.class_7226<?>> registries = Map.of(
            class_7924.field_42534, new class_7225.class_7226<>(class_7924.field_42534, json -> new class_8110(
                    json.get("message_id").getAsString(), json.get("scaling").getAsString(), json.get("exhaustion").getAsFloat())));

    @SuppressWarnings("unchecked")
    public <T> class_7225.class_7226<T> method_46762(class_5321<? extends class_2378<? extends T>> key) {
        class_7225.class_7226<?> wrapper = registries.get(key);
        if (wrapper == null) {
            throw new IllegalStateException("Missing registry: " + key);
        }
        return (class_7225.class_7226<T>) wrapper;
    }
}
