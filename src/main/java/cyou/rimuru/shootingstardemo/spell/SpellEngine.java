package cyou.rimuru.shootingstardemo.spell;

import cyou.rimuru.shootingstardemo.ShootingStarDemo;
import cyou.rimuru.shootingstardemo.magic.Skill;
import cyou.rimuru.shootingstardemo.net.SpellFxPayload;
import cyou.rimuru.shootingstardemo.star.Carving;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1309;
import net.minecraft.class_1675;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2818;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_3966;
import net.minecraft.class_4076;
import net.minecraft.server.MinecraftServer;

/**
 * Advances in-flight skills on the server and relays their state to clients. A spell is
 * server-authoritative: it acts on entities and blocks, and clients only render. Casts requested
 * while the engine is mid-tick are queued so the list is never modified under the iterator.
 */
public final class SpellEngine {
    private static final List<ActiveSpell> ACTIVE = new ArrayList<>();
    private static final List<ActiveSpell> PENDING = new ArrayList<>();
    /**
     * True only while ACTIVE is being iterated; start() reads it to route new casts into PENDING.
     */
    private static boolean ticking;

    private SpellEngine() {
    }

    public static void tick(MinecraftServer server) {
        ticking = true;
        Iterator<ActiveSpell> iterator = ACTIVE.iterator();
        while (iterator.hasNext()) {
            ActiveSpell spell = iterator.next();
            boolean done;
            try {
                done = spell.tick();
            } catch (RuntimeException e) {
                // one misbehaving effect must not take the whole server tick down with it, and
                // left on the list it would throw the same error every tick
                ShootingStarDemo.LOGGER.error("Spell {} failed", spell.skill.id(), e);
                // Treated as finished so that onEnd still runs and the spell leaves the list.
                done = true;
            }
            if (done) {
                // onEnd runs before removal and once per spell, including spells that threw.
                spell.onEnd();
                iterator.remove();
            }
        }
        // Reset before PENDING is merged, so casts started after this point go straight into
        // ACTIVE. Queued spells take their first step on the next server tick.
        ticking = false;
        ACTIVE.addAll(PENDING);
        PENDING.clear();
        // Runs after the spells, so a hold begun by a spell this tick is already recorded. Its
        // since equals the current tick, which keeps it inside the settle window.
        GreaterTeleportation.tick(server);
        Carving.tickLingering();
    }

    /**
     * Drops everything in flight, for server stop, ending each active spell first. The stores
     * are static, so they would otherwise outlive the server.
     */
    public static void clear() {
        // Only ACTIVE spells get onEnd; spells still in PENDING are dropped without it.
        ACTIVE.forEach(ActiveSpell::onEnd);
        ACTIVE.clear();
        PENDING.clear();
        GreaterTeleportation.clear();
        Carving.stopAll(); // and the lingering carvings too
    }

    public static void start(ActiveSpell spell) {
        if (ticking) {
            PENDING.add(spell);
        } else {
            ACTIVE.add(spell);
        }
        // Broadcast at once even when the spell is queued, so the payload reflects the caster as
        // they are now, before the spell's first step.
        SpellUtil.broadcast(spell.level, spell.target, spell.fxRange(), spell.fxPayload());
    }

    /**
     * Like {@link #start}, but sends the effect to every player on the server rather than only
     * those near the target.
     */
    public static void startEverywhere(ActiveSpell spell) {
        if (ticking) {
            PENDING.add(spell);
        } else {
            ACTIVE.add(spell);
        }
        SpellFxPayload payload = spell.fxPayload();
        // Every player on the server in every level, not only those in spell.level.
        for (class_3222 player : spell.level.method_8503().method_3760().method_14571()) {
            ServerPlayNetworking.send(player, payload);
        }
    }

    /** True if any caster is running {@code skill}. */
    public static boolean runningAnywhere(Skill skill) {
        // PENDING counts too, so a cast queued earlier in the same tick blocks a second one.
        // Skills are compared by identity.
        for (List<ActiveSpell> list : List.of(ACTIVE, PENDING)) {
            for (ActiveSpell spell : list) {
                if (spell.skill == skill) {
                    return true;
                }
            }
        }
        return false;
    }

    /** True if {@code caster} already has {@code skill} in flight. */
    public static boolean running(Skill skill, UUID caster) {
        for (List<ActiveSpell> list : List.of(ACTIVE, PENDING)) {
            for (ActiveSpell spell : list) {
                if (spell.skill == skill && spell.casterId.equals(caster)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------------------------
    // Spatial target queries
    // ---------------------------------------------------------------------------------

    /**
     * The ground a skill aimed by the crosshair should be centered on: the creature under the
     * crosshair if there is one, else the block looked at, else the end of the ray when looking
     * down, else a point {@code sky} blocks ahead from the top of the world; in every case
     * brought down onto the ground below it.
     *
     * <p>This aims exactly like {@link #crosshairCreature}, so the creature found there is the
     * one the ground is centered on.
     */
    public static class_243 aimGround(class_3222 caster, double range, double sky) {
        class_243 eye = caster.method_33571();
        class_243 look = caster.method_5720();
        class_239 hit = caster.method_5745(range, 1.0f, false);
        class_243 reach = hit.method_17783() == class_239.class_240.field_1333
                ? eye.method_1019(look.method_1021(range)) : hit.method_17784();

        class_243 aim;
        class_1309 creature = crosshairCreature(caster, range);
        if (creature != null) {
            aim = creature.method_19538();
        } else if (hit.method_17783() != class_239.class_240.field_1333) {
            // Back it off a twentieth of a block, so the point sits in front of the face
            // rather than inside the block.
            aim = reach.method_1020(look.method_1021(0.05));
        } else if (look.field_1351 < 0) {
            aim = reach;
        } else {
            // Looking level or up at nothing: go the fallback distance ahead, starting from the
            // top of the world, and let the ground search find the surface there.
            class_243 flat = new class_243(look.field_1352, 0.0, look.field_1350);
            // Looking straight up or down leaves almost no horizontal part; below a squared length
            // of 1e-4, the direction defaults to +Z.
            flat = flat.method_1027() < 1.0e-4 ? new class_243(0.0, 0.0, 1.0) : flat.method_1029();
            aim = eye.method_1019(flat.method_1021(sky))
                    .method_38499(class_2350.class_2351.field_11052, caster.method_37908().method_31600() - 1);
        }
        // Only Y is replaced; X and Z stay at the aim point.
        return new class_243(aim.field_1352, groundBelow(caster.method_51469(), aim), aim.field_1350);
    }

    /**
     * The top of the first block at or below {@code point}, on its column, that the surface
     * heightmap counts as ground.
     */
    private static int groundBelow(class_3218 level, class_243 point) {
        int column = class_3532.method_15357(point.field_1352);
        int row = class_3532.method_15357(point.field_1350);
        class_2818 chunk = level.method_8497(class_4076.method_18675(column),
                class_4076.method_18675(row));
        class_2902.class_2903 kind = class_2902.class_2903.field_13203;
        // Starting no higher than just above the heightmap top skips empty air. Starting at the
        // point itself keeps a point under an overhang from jumping above it.
        int y = Math.min(class_3532.method_15357(point.field_1351),
                chunk.method_12005(kind, column & 15, row & 15) + 1);
        class_2338.class_2339 pos = new class_2338.class_2339();
        // Walks down until the block below passes the heightmap's own test; a column where none
        // passes ends at the world's bottom Y. Example: a point at Y 200 over a top block at 64
        // starts at 65.
        while (y > level.method_31607()
                && !kind.method_16402().test(chunk.method_8320(pos.method_10103(column, y - 1, row)))) {
            y--;
        }
        return y;
    }

    /**
     * The living thing under the caster's crosshair, if any. The search runs along the eye ray
     * only as far as the block the crosshair ends on, so a creature behind it is out of reach;
     * the swept box is inflated by a block to forgive an approximate aim.
     */
    public static class_1309 crosshairCreature(class_3222 caster, double range) {
        class_243 eye = caster.method_33571();
        class_239 hit = caster.method_5745(range, 1.0f, false);
        class_243 reach = hit.method_17783() == class_239.class_240.field_1333
                ? eye.method_1019(caster.method_5720().method_1021(range)) : hit.method_17784();
        // The box is the caster's own box swept along the ray and grown by a block on every side.
        // The last argument is the squared ray length, which caps hits at where the crosshair
        // ends.
        class_3966 entityHit = class_1675.method_18075(caster, eye, reach,
                caster.method_5829().method_18804(reach.method_1020(eye)).method_1014(1.0),
                e -> SpellUtil.affects(e, caster), eye.method_1025(reach));
        return entityHit != null && entityHit.method_17782() instanceof class_1309 living ? living : null;
    }
}
