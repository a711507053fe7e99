// Stand-in for Fabric API's UseEntityCallback: asked when a player uses (right-clicks) an entity; the first handler
// that does not pass decides, and anything but field_5811 ends the interaction.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_3966;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface UseEntityCallback {
    Event<UseEntityCallback> EVENT = new Event<>(callbacks -> (player, world, hand, entity, hitResult) -> {
        for (UseEntityCallback callback : callbacks) {
            class_1269 result = callback.interact(player, world, hand, entity, hitResult);
            if (result != class_1269.field_5811) return result;
        }
        return class_1269.field_5811;
    });

    class_1269 interact(class_1657 player, class_1937 world, class_1268 hand, class_1297 entity,
                        @Nullable class_3966 hitResult);
}
