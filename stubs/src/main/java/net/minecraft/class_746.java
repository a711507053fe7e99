// Stand-in for Minecraft's ClientPlayerEntity (class_746): the local player. Its movement input comes from the held
// keys, its messages go to the HUD (action bar) or chat, and it carries the smoothed render rotation.
package net.minecraft;

public class class_746 extends class_1657 {
    private final class_310 client;
    public final class_744 input;
    public float field_3932; // render yaw
    public float field_3931; // render yaw last tick
    public float field_3916; // render pitch
    public float field_3914; // render pitch last tick

    /** Host: the local player, the client's copy of the server's player (same entity id and UUID). */
    public class_746(class_310 client, class_638 world, class_1657 server) {
        super(world, "");
        this.client = client;
        this.input = new class_743(client.field_1690);
        this.uuid = server.method_5667();
        method_5838(server.method_5628());
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        if (overlay) client.field_1705.method_1758(message, false);
        else client.field_1705.addChatMessage(message);
    }

    /** Turns the view by cursor movement: 0.15 degrees per pixel, the pitch kept within straight up and down. */
    public void method_5872(double cursorDeltaX, double cursorDeltaY) {
        float yaw = method_36454() + (float) cursorDeltaX * 0.15F;
        float pitch = Math.max(-90.0F, Math.min(90.0F, method_36455() + (float) cursorDeltaY * 0.15F));
        field_5982 += yaw - method_36454();
        field_6004 += pitch - method_36455();
        method_36456(yaw);
        method_36457(pitch);
    }

    @Override
    public void tick() {
        input.method_3129(method_5715(), 0.3F);
        setSneaking(input.field_3903);
        field_3931 = field_3932;
        field_3914 = field_3916;
        field_3932 += (method_36454() - field_3932) * 0.5F;
        field_3916 += (method_36455() - field_3916) * 0.5F;
        super.tick();
    }
}
