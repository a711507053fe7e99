package cyou.rimuru.shootingstardemo.net;

import net.fabricmc.fabric.api.networking.v1.FabricPacket;
import net.fabricmc.fabric.api.networking.v1.PacketType;
import net.minecraft.class_2540;
import net.minecraft.class_2960;

/**
 * Client → server: a skill was committed. {@code skill} is a {@link
 * cyou.rimuru.shootingstardemo.star.StarSkill} ordinal; {@code power}
 * is the 0–1 stretch level the reticle settled on; {@code damage} and
 * {@code speed} are the scatter multipliers.
 */
public record CastSkillPayload(int skill, float power, float damage, float speed)
        implements FabricPacket {

    /**
     * Reading order must mirror write(): skill first, then power, damage and speed. Changing the
     * order on one side only would shift every float that follows.
     */
    public static final PacketType<CastSkillPayload> TYPE = PacketType.create(
            new class_2960("shooting_star_demo", "cast"),
            buf -> new CastSkillPayload(buf.method_10816(), buf.readFloat(),
                    buf.readFloat(), buf.readFloat()));

    @Override
    public void write(class_2540 buf) {
        // skill uses the same encoding as the first read in TYPE, unlike the three floats.
        buf.method_10804(skill);
        buf.writeFloat(power);
        buf.writeFloat(damage);
        buf.writeFloat(speed);
    }

    @Override
    public PacketType<?> getType() {
        return TYPE;
    }
}
