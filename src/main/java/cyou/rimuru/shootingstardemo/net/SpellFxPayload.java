package cyou.rimuru.shootingstardemo.net;

import net.fabricmc.fabric.api.networking.v1.FabricPacket;
import net.fabricmc.fabric.api.networking.v1.PacketType;
import net.minecraft.class_2540;
import net.minecraft.class_2960;

/**
 * Server → observers: cast head for one engine cast: anchors, a yaw
 * angle, a cast seed, the victim id list, a flags bitfield, and the
 * charge power plus a release speed.
 */
public record SpellFxPayload(int spell, int casterId, double ox, double oy, double oz,
        double tx, double ty, double tz, float yaw, long seed, int[] targets, int flags,
        float power, float speed) implements FabricPacket {

    /**
     * These are the bits of flags. Each is a distinct power of two so they can be OR-ed together,
     * e.g. EMPOWERED | GRIEFING = 5.
     */
    public static final int FLAG_EMPOWERED = 1;
    public static final int FLAG_BIND = 1 << 1;
    public static final int FLAG_GRIEFING = 1 << 2;

    /** Upper bound on the number of target ids read or written. */
    public static final int MAX_TARGETS = 2048;

    public static final PacketType<SpellFxPayload> TYPE = PacketType.create(
            new class_2960("shooting_star_demo", "spell_fx"), SpellFxPayload::new);

    private SpellFxPayload(class_2540 buf) {
        // Arguments follow the record order and must match write(). The target list sits between
        // seed and flags.
        this(buf.method_10816(), buf.method_10816(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readFloat(), buf.readLong(), readInts(buf), buf.method_10816(),
                buf.readFloat(), buf.readFloat());
    }

    private static int[] readInts(class_2540 buf) {
        // A length above MAX_TARGETS is clipped, so at most 2048 ids are read.
        int[] values = new int[Math.min(buf.method_10816(), MAX_TARGETS)];
        for (int i = 0; i < values.length; i++) {
            values[i] = buf.method_10816();
        }
        return values;
    }

    /** First target id, or -1 when there are no targets. */
    public int primaryTarget() {
        return targets.length > 0 ? targets[0] : -1;
    }

    @Override
    public void write(class_2540 buf) {
        buf.method_10804(spell);
        buf.method_10804(casterId);
        buf.writeDouble(ox);
        buf.writeDouble(oy);
        buf.writeDouble(oz);
        buf.writeDouble(tx);
        buf.writeDouble(ty);
        buf.writeDouble(tz);
        buf.writeFloat(yaw);
        buf.writeLong(seed);
        // Only the first MAX_TARGETS ids are sent, which keeps the count within what readInts
        // accepts. Longer arrays lose their tail.
        int count = Math.min(targets.length, MAX_TARGETS);
        buf.method_10804(count);
        for (int i = 0; i < count; i++) {
            buf.method_10804(targets[i]);
        }
        buf.method_10804(flags);
        buf.writeFloat(power);
        buf.writeFloat(speed);
    }

    @Override
    public PacketType<?> getType() {
        return TYPE;
    }
}
