// Stand-in for Fabric API's ServerPlayNetworking.
//
// How the stand-in carries payloads (the client side, ClientPlayNetworking, meets it here):
//  - server to client: send(player, payload) encodes the payload with its write() into bytes and appends
//    (type id, bytes) to player.field_13987.outbox() -- that list is the client's inbox; the client side takes the
//    entries with takeOutbox() and decodes each through its registered PacketType.read(bytes).
//  - client to server: ServerPlayNetworking.receive(player, id, bytes) queues the bytes on the player's connection;
//    the server decodes them through the registered type's reader and runs the receiver at the start of its next
//    tick (MinecraftServer.tick), on the server thread, as Fabric does. Unknown channels are dropped.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_3222;

public final class ServerPlayNetworking {
    private static final Map<class_2960, Receiver<?>> RECEIVERS = new HashMap<>();

    private record Receiver<T extends FabricPacket>(PacketType<T> type, PlayPacketHandler<T> handler) {
        void handle(byte[] bytes, class_3222 player) {
            handler.receive(type.read(bytes), player, player.field_13987);
        }
    }

    private ServerPlayNetworking() {
    }

    public static <T extends FabricPacket> boolean registerGlobalReceiver(PacketType<T> type, PlayPacketHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.getId(), new Receiver<>(type, handler)) == null;
    }

    public static void send(class_3222 player, FabricPacket packet) {
        player.field_13987.sendPayload(packet.getType().getId(), PacketType.encode(packet));
    }

    /** Host: bytes a client sent on a channel, handled at the start of the server's next tick. */
    public static void receive(class_3222 player, class_2960 id, byte[] bytes) {
        player.field_13987.queueIncoming(id, bytes);
    }

    /** Host: runs the receiver registered for the channel; false when none is. */
    public static boolean handle(class_3222 player, class_2960 id, byte[] bytes) {
        Receiver<?> receiver = RECEIVERS.get(id);
        if (receiver == null) {
            return false;
        }
        receiver.handle(bytes, player);
        return true;
    }

    @FunctionalInterface
    public interface PlayPacketHandler<T extends FabricPacket> {
        void receive(T packet, class_3222 player, PacketSender responseSender);
    }
}
