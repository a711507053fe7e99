/*
 * Carries a cooldown table as two parallel int arrays between server and client. write emits a
 * count taken from remaining.length and then each remaining/total pair in turn, and read consumes
 * the same layout in the same order. Both sides must stay in step field for field.
 */
package cyou.rimuru.shootingstardemo.net;

import net.fabricmc.fabric.api.networking.v1.FabricPacket;
import net.fabricmc.fabric.api.networking.v1.PacketType;
import net.minecraft.class_2540;
import net.minecraft.class_2960;

/**
 * Server → client: the caster's cooldown table, one (remaining, total)
 * pair per skill, indexed by {@code StarSkill} ordinal.
 */
public record CooldownPayload(int[] remaining, int[] total) implements FabricPacket {

    public static final PacketType<CooldownPayload> TYPE = PacketType.create(
            new class_2960("shooting_star_demo", "cooldowns"), CooldownPayload::read);

    private static CooldownPayload read(class_2540 buf) {
        // The declared count is clamped to 4096, so a large count cannot force a huge allocation.
        // With a declared count of 5000, only 4096 pairs are read.
        int count = Math.min(buf.method_10816(), 4096);
        int[] remaining = new int[count];
        int[] total = new int[count];
        for (int i = 0; i < count; i++) {
            remaining[i] = buf.method_10816();
            total[i] = buf.method_10816();
        }
        return new CooldownPayload(remaining, total);
    }

    @Override
    public void write(class_2540 buf) {
        // total is indexed with the same i, so it must be at least as long as remaining or this
        // loop throws ArrayIndexOutOfBoundsException.
        buf.method_10804(remaining.length);
        for (int i = 0; i < remaining.length; i++) {
            buf.method_10804(remaining[i]);
            buf.method_10804(total[i]);
        }
    }

    @Override
    public PacketType<?> getType() {
        return TYPE;
    }
}
