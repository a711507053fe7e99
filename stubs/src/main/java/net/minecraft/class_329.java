// Stand-in for Minecraft's InGameHud (class_329): the action-bar message over the game, then the mods' HUD layers
// (HudRenderCallback), drawn every frame; chat lines are kept.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

public class class_329 {
    private static final int MESSAGE_TICKS = 60;

    private final class_310 client;
    private class_2561 overlayMessage;
    private int overlayRemaining;
    private final List<class_2561> chat = new ArrayList<>();

    public class_329(class_310 client) {
        this.client = client;
    }

    public void method_1758(class_2561 message, boolean tinted) {
        overlayMessage = message;
        overlayRemaining = MESSAGE_TICKS;
    }

    /** Host: a line added to the chat. */
    public void addChatMessage(class_2561 message) {
        chat.add(message);
    }

    /** Host: the action-bar message while it shows, else null. */
    public class_2561 overlayMessage() {
        return overlayRemaining > 0 ? overlayMessage : null;
    }

    /** Host: every chat line, oldest first. */
    public List<class_2561> chat() {
        return chat;
    }

    public void tick() {
        if (overlayRemaining > 0) overlayRemaining--;
    }

    public void method_1753(class_332 g, float tickDelta) {
        if (!client.field_1690.field_1842 && overlayRemaining > 0) {
            Integer rgb = overlayMessage.method_10866().color;
            g.method_27534(client.field_1772, overlayMessage, g.method_51421() / 2, g.method_51443() - 68,
                    0xFF000000 | (rgb == null ? 0xFFFFFF : rgb));
        }
        HudRenderCallback.EVENT.invoker().onHudRender(g, tickDelta);
    }
}
