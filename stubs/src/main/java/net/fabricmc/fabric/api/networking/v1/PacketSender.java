// Stand-in for Fabric API's PacketSender: sends payloads back over the connection a packet came in on.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
    void sendPacket(FabricPacket packet);
}
