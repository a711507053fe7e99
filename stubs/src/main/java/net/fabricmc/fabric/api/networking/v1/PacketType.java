// Stand-in for Fabric API's PacketType: a payload's channel id and the reader that rebuilds it from bytes.
package net.fabricmc.fabric.api.networking.v1;

import java.util.function.Function;

import net.minecraft.class_2540;
import net.minecraft.class_2960;

public final class PacketType<T extends FabricPacket> {
    private final class_2960 id;
    private final Function<class_2540, T> reader;

    private PacketType(class_2960 id, Function<class_2540, T> reader) {
        this.id = id;
        this.reader = reader;
    }

    public static <P extends FabricPacket> PacketType<P> create(class_2960 id, Function<class_2540, P> reader) {
        return new PacketType<>(id, reader);
    }

    public class_2960 getId() {
        return id;
    }

    /** Host: rebuilds a payload from bytes; every byte must be read. */
    public T read(byte[] bytes) {
        class_2540 buf = new class_2540(bytes);
        T packet = reader.apply(buf);
        if (buf.isReadable()) {
            throw new IllegalStateException("Packet " + id + " was larger than its reader: " + buf.readableBytes() + " bytes left");
        }
        return packet;
    }

    /** Host: a payload's bytes, as its write() puts them. */
    public static byte[] encode(FabricPacket packet) {
        class_2540 buf = new class_2540();
        packet.write(buf);
        return buf.readableBytesArray();
    }
}
