// Stand-in for Fabric API's ClientPlayNetworking: payloads to the server leave as bytes (the payload's write()) over
// the client's connection (class_634); payloads from the server are rebuilt by their type's reader and handed to the
// receiver registered for their channel, on the client thread during its tick. Unknown channels are dropped.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.FabricPacket;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PacketType;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_746;

public final class ClientPlayNetworking {
    private static final Map<class_2960, Receiver<?>> RECEIVERS = new HashMap<>();

    private record Receiver<T extends FabricPacket>(PacketType<T> type, PlayPacketHandler<T> handler) {
        void handle(byte[] bytes, class_746 player, PacketSender sender) {
            handler.receive(type.read(bytes), player, sender);
        }
    }

    private ClientPlayNetworking() {
    }

    public static <T extends FabricPacket> boolean registerGlobalReceiver(PacketType<T> type, PlayPacketHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.getId(), new Receiver<>(type, handler)) == null;
    }

    public static void send(FabricPacket packet) {
        class_634 connection = class_310.method_1551().connection();
        if (connection == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        connection.sendPacket(packet);
    }

    /** Host: runs the receiver registered for the channel; false when none is. */
    public static boolean handle(class_2960 channel, byte[] bytes, class_746 player, PacketSender sender) {
        Receiver<?> receiver = RECEIVERS.get(channel);
        if (receiver == null) {
            return false;
        }
        receiver.handle(bytes, player, sender);
        return true;
    }

    @FunctionalInterface
    public interface PlayPacketHandler<T extends FabricPacket> {
        void receive(T packet, class_746 player, PacketSender responseSender);
    }
}
