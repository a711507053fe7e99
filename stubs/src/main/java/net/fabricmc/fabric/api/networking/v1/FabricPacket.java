// Stand-in for Fabric API's FabricPacket: a payload that writes itself into a buffer and names its type.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_2540;

public interface FabricPacket {
    void write(class_2540 buf);

    PacketType<?> getType();
}
