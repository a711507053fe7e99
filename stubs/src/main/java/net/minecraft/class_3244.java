// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244): a player's connection. Vanilla packets sent to the
// client are kept in sent(); Fabric payloads go out as (channel, bytes) in outbox(), the client's inbox, and
// payloads from the client wait in a queue for the server's next tick (see ServerPlayNetworking).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.FabricPacket;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PacketType;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

public class class_3244 implements PacketSender {
    private final class_3222 player;
    private final List<class_2596> sent = new ArrayList<>();
    private final List<Payload> outbox = new ArrayList<>();
    private final List<Payload> incoming = new ArrayList<>();

    /** Host: a payload on the wire. */
    public record Payload(class_2960 channel, byte[] bytes) {
    }

    class_3244(class_3222 player) {
        this.player = player;
    }

    public class_3222 method_32311() {
        return player;
    }

    public void method_14364(class_2596 packet) {
        sent.add(packet);
    }

    @Override
    public void sendPacket(FabricPacket packet) {
        ServerPlayNetworking.send(player, packet);
    }

    /** Host: the vanilla packets sent so far. */
    public List<class_2596> sent() {
        return sent;
    }

    /** Host: the payloads sent to the client and not yet taken. */
    public List<Payload> outbox() {
        return outbox;
    }

    /** Host: hands the client everything sent to it since last time. */
    public List<Payload> takeOutbox() {
        List<Payload> taken = new ArrayList<>(outbox);
        outbox.clear();
        return taken;
    }

    /** Host: the payloads of one type sent to the client and not yet taken, decoded through the type's reader. */
    public <T extends FabricPacket> List<T> payloads(PacketType<T> type) {
        List<T> found = new ArrayList<>();
        for (Payload payload : outbox) {
            if (payload.channel().equals(type.getId())) {
                found.add(type.read(payload.bytes()));
            }
        }
        return found;
    }

    public void sendPayload(class_2960 channel, byte[] bytes) {
        outbox.add(new Payload(channel, bytes));
    }

    public void queueIncoming(class_2960 channel, byte[] bytes) {
        incoming.add(new Payload(channel, bytes));
    }

    /** Host: takes the payloads the client sent and the server has not handled yet. */
    public List<Payload> takeIncoming() {
        List<Payload> taken = new ArrayList<>(incoming);
        incoming.clear();
        return taken;
    }

    /** Host: handles the payloads the client sent, in order. */
    public void handleIncoming() {
        for (Payload payload : takeIncoming()) {
            ServerPlayNetworking.handle(player, payload.channel(), payload.bytes());
        }
    }
}
