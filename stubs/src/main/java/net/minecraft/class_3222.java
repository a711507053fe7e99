// Stand-in for Minecraft's ServerPlayerEntity (class_3222): a player on the server, with its connection; chat and
// action-bar messages sent to it are kept in lists.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3222 extends class_1657 {
    public final class_3244 field_13987;
    /** Host: messages shown on the action bar, in order. */
    public final List<class_2561> actionBar = new ArrayList<>();
    /** Host: chat messages, in order. */
    public final List<class_2561> chat = new ArrayList<>();

    /** Host: a player of the given name in {@code world}; MinecraftServer.join connects one. */
    public class_3222(class_3218 world, String name) {
        super(world, name);
        this.field_13987 = new class_3244(this);
    }

    public class_3218 method_51469() {
        return (class_3218) world;
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        (overlay ? actionBar : chat).add(message);
    }
}
