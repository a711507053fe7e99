package cyou.rimuru.shootingstardemo.spell;

import cyou.rimuru.shootingstardemo.registry.ModDamageTypes;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.FabricPacket;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1510;
import net.minecraft.class_1528;
import net.minecraft.class_1531;
import net.minecraft.class_1550;
import net.minecraft.class_1928;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2390;
import net.minecraft.class_2394;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_6025;
import net.minecraft.class_7260;
import net.minecraft.class_8110;

import org.joml.Vector3f;

/**
 * Queries and helpers shared by the skills. Entity queries consult the same {@link #affects}
 * predicate so no skill accidentally hurts its caster, an ally or their own pets.
 */
public final class SpellUtil {
    /** The least distance, in blocks, a cast's effects are sent to players around it. */
    public static final double BROADCAST_RANGE = 512.0;

    private SpellUtil() {
    }

    /** True if {@code entity} is something a skill cast from {@code caster} may harm. */
    public static boolean affects(class_1297 entity, class_3222 caster) {
        // Armor stands are living entities but are never targets.
        if (!(entity instanceof class_1309 living) || !living.method_5805() || entity instanceof class_1531) {
            return false;
        }
        if (entity.method_7325()) {
            return false;
        }
        // With a null caster, every living, non-spectating entity qualifies.
        if (caster != null) {
            if (entity == caster || entity.method_5794(caster)) {
                return false; // vanilla team rules still apply to players
            }
            // The owner is compared by UUID, so pets are spared even while their owner is offline.
            if (entity instanceof class_6025 ownable && ownable.method_6139() != null
                    && caster.method_5667().equals(ownable.method_6139())) {
                return false; // never hurt your own summons / pets
            }
        }
        return true;
    }

    /** A vanilla boss: the ender dragon, the wither, the warden or an elder guardian. */
    public static boolean isBoss(class_1309 entity) {
        return entity instanceof class_1510 || entity instanceof class_1528
                || entity instanceof class_7260 || entity instanceof class_1550;
    }

    /**
     * Damage attributed to the caster for kill credit and knockback, using the spell's own type so
     * death messages read correctly.
     */
    public static void hurt(class_3218 level, class_1309 target, class_3222 caster,
                            class_5321<class_8110> type, float amount) {
        target.method_5643(ModDamageTypes.source(level, type, caster), amount);
    }

    /** Living entities within {@code radius} of {@code center} that {@link #affects} lets through. */
    public static List<class_1309> livingAround(class_3218 level, class_243 center, double radius,
                                                class_3222 caster) {
        // A cube with sides twice the radius serves as a coarse pre-filter; the distance check
        // below trims its corners.
        class_238 box = class_238.method_30048(center, radius * 2.0, radius * 2.0, radius * 2.0);
        double r2 = radius * radius;
        List<class_1309> result = new ArrayList<>();
        for (class_1309 entity : level.method_8390(class_1309.class, box,
                e -> affects(e, caster))) {
            // Compares the entity's position point, not its box, so a large mob whose edge is
            // inside can still be left out. Example: radius 4 gives an 8-block cube and r2 = 16.
            if (entity.method_19538().method_1025(center) <= r2) {
                result.add(entity);
            }
        }
        return result;
    }

    /**
     * Shields {@code caster} for two seconds from the aftermath of their own cast, with strong
     * resistance and fire resistance.
     */
    public static void ward(class_3222 caster) {
        // 40 ticks is two seconds at twenty ticks a second; amplifier 4 is effect level five.
        caster.method_6092(new class_1293(class_1294.field_5907, 40, 4, true, false, true));
        caster.method_6092(new class_1293(class_1294.field_5918, 40, 0, true, false, true));
    }

    /**
     * Whether a skill may rewrite the terrain: the vanilla {@code mobGriefing} rule, read per
     * call so a host can flip it in-game and have the next cast notice.
     */
    public static boolean griefing(class_3218 level) {
        return level.method_8450().method_8355(class_1928.field_19388);
    }

    /**
     * Whether {@code block} may be carved: not air, no block entity, and a hardness that is
     * neither negative (unbreakable) nor 60 or more.
     */
    public static boolean breakable(class_3218 level, class_2338 pos, class_2680 block) {
        if (block.method_26215() || block.method_31709()) {
            return false;
        }
        float hardness = block.method_26214(level, pos);
        // A hardness of exactly 60 is refused, and a negative hardness marks blocks that cannot be
        // broken.
        return hardness >= 0 && hardness < 60f;
    }

    /** The surface height of a column, from the level's heightmap. */
    public static int surfaceY(class_3218 level, int x, int z) {
        return level.method_8624(class_2902.class_2903.field_13203, x, z);
    }

    // ---------------------------------------------------------------------
    // Particle recipes
    // ---------------------------------------------------------------------

    /** A colored dust particle, the building block of the cone / trail / burst effects. */
    public static class_2390 dust(int rgb, float size) {
        // Example: 0xFF8000 unpacks to red 1.0, green about 0.502 and blue 0.0.
        Vector3f color = new Vector3f(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f);
        return new class_2390(color, size);
    }

    /** Sends a particle cloud to every player in the level, whatever their distance. */
    public static void particles(class_3218 level, class_2394 particle, double x, double y, double z,
                                 int count, double dx, double dy, double dz, double speed) {
        for (class_3222 player : level.method_18456()) {
            // Sent to each player separately with the true flag set, which lets players beyond
            // normal particle range see it.
            level.method_14166(player, particle, true, x, y, z, count, dx, dy, dz, speed);
        }
    }

    /** Sends a cast's start to players within {@link #BROADCAST_RANGE} of {@code center}. */
    public static void broadcast(class_3218 level, class_243 center, FabricPacket payload) {
        broadcast(level, center, BROADCAST_RANGE, payload);
    }

    /**
     * Sends a cast's start to players within {@code range} blocks of {@code center}. The default
     * range is a floor rather than a limit.
     */
    public static void broadcast(class_3218 level, class_243 center, double range, FabricPacket payload) {
        // Math.max makes BROADCAST_RANGE a minimum: an fxRange of 300 still reaches 512 blocks,
        // while one of 800 reaches 800.
        for (class_3222 player : PlayerLookup.around(level, center, Math.max(range, BROADCAST_RANGE))) {
            ServerPlayNetworking.send(player, payload);
        }
    }
}
