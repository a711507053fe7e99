// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): the client's connection to the integrated server's
// player (class_3222). Mod payloads cross as bytes both ways; the vanilla state packets are stood in for by copying
// what they carry: the server sends the inventory, health, hurt time and game mode, the client its position,
// rotation, sneaking and selected hotbar slot.
package net.minecraft;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.FabricPacket;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PacketType;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

public class class_634 implements PacketSender {
    private final class_3222 server;
    private int lastHurtTime;

    /** Host: a connection to this server player. */
    public class_634(class_3222 server) {
        this.server = server;
    }

    /** Host: the server's side of the connection. */
    public class_3222 serverPlayer() {
        return server;
    }

    @Override
    public void sendPacket(FabricPacket packet) {
        ServerPlayNetworking.receive(server, packet.getType().getId(), PacketType.encode(packet));
    }

    /** Host, at the start of a client tick: takes in the server's state and handles the payloads it sent. */
    void receive(class_746 player) {
        class_1661 from = server.method_31548();
        class_1661 to = player.method_31548();
        for (int slot = 0; slot < from.method_5439(); slot++) {
            to.setStack(slot, from.method_5438(slot));
        }
        player.method_6033(server.method_6032());
        // A rise of the hurt time is a new hit, which the client's own copy counts down.
        if (server.field_6235 > lastHurtTime) player.field_6235 = server.field_6235;
        lastHurtTime = server.field_6235;
        player.setGameMode(server.method_7325() ? class_1657.GameMode.SPECTATOR
                : server.method_7337() ? class_1657.GameMode.CREATIVE : class_1657.GameMode.SURVIVAL);
        for (class_3244.Payload payload : server.field_13987.takeOutbox()) {
            ClientPlayNetworking.handle(payload.channel(), payload.bytes(), player, this);
        }
    }

    /** Host, after the player's tick: tells the server where the player is and what it does. */
    void send(class_746 player) {
        server.setPosition(player.method_23317(), player.method_23318(), player.method_23321());
        server.method_36456(player.method_36454());
        server.method_36457(player.method_36455());
        server.setSneaking(player.method_5715());
        server.method_31548().field_7545 = player.method_31548().field_7545;
    }
}
