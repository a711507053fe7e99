// Stand-in for Fabric API's HudRenderCallback: run by the in-game HUD (class_329) each frame, after its own parts.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_332;

@FunctionalInterface
public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = new Event<>(callbacks -> (drawContext, tickDelta) -> {
        for (HudRenderCallback callback : callbacks) {
            callback.onHudRender(drawContext, tickDelta);
        }
    });

    void onHudRender(class_332 drawContext, float tickDelta);
}
