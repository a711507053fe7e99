/*
 * Runs THE_SHOOTING_STAR end to end on a HostFixture server. A survival cast carves every column
 * within the radius, hurts mobs and removes loose entities. A creative cast at the target lifts
 * the caster clear and holds it weightless until the strike ends. A carving that waits for
 * unloaded chunks finishes once they load. Each test builds the server that stop shuts down, and
 * progress is driven by server.tick and tickUntil, with chunk tickets showing pending work.
 */
package cyou.rimuru.shootingstardemo.star;

import static cyou.rimuru.shootingstardemo.HostFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import cyou.rimuru.shootingstardemo.registry.ModDamageTypes;
import cyou.rimuru.shootingstardemo.registry.ModSounds;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_5905;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ShootingStarTest {
    private MinecraftServer server;

    @AfterEach
    void stop() {
        server.stop();
    }

    @Test
    void railgunCarvesEveryColumnInItsRadiusAndBurnsWhatStandsThere() {
        server = server();
        class_3218 world = server.overworld();
        class_3222 caster = caster(server, "Caster", class_1657.GameMode.SURVIVAL, 0.5, -30.5, 0, 0);
        lookAt(caster, 0.5, 0, 0.5);
        class_1309 mob = mob(world, 3.5, 0, 0.5);
        // An anonymous entity of a type named item, placed at x -2.5 inside the radius.
        class_1297 loose = new class_1297(new class_1299<>("item", 0.25F, 0.25F), world) {
        };
        loose.setPosition(-2.5, 0, 0.5);
        world.addEntity(loose);

        cast(server, caster, StarSkill.THE_SHOOTING_STAR, 10, 5, 3);
        // ceil((10 + 16) / 16) = 2 chunks around the target's chunk
        assertEquals(2, world.method_14178().tickets().get(0).radius());
        // Right after the cast the caster holds field_5907 at amplifier 4, ambient and without
        // particles.
        class_1293 ward = caster.effect(class_1294.field_5907);
        assertEquals(4, ward.amplifier());
        assertTrue(ward.ambient() && !ward.showParticles());
        // Nothing is carved on the cast itself: the column still has 64 solid blocks.
        assertEquals(64, solidInColumn(world, 0, 0));

        // Tickets emptying marks the end of the carving work.
        tickUntil(server, () -> world.method_14178().tickets().isEmpty(), 200);
        assertEquals(0, solidInColumn(world, 0, 0), "cut through the world's bottom");
        // Column (9, 0) is 9 from the target and (-7, 7) about 9.9, both within radius 10; (11, 0)
        // and (0, -11) are 11 away and keep their ground.
        assertEquals(0, solidInColumn(world, 9, 0));
        assertEquals(0, solidInColumn(world, -7, 7));
        assertEquals(64, solidInColumn(world, 11, 0));
        assertEquals(64, solidInColumn(world, 0, -11));
        // The heightmap at (0, 0) equals the world bottom, so no block is left there.
        assertEquals(world.method_31607(), world.method_8624(net.minecraft.class_2902.class_2903.field_13203, 0, 0));

        // 20 - 5 = 15: one blow of the cast's damage 5, credited to the caster.
        assertEquals(15.0F, mob.method_6032());
        assertTrue(mob.lastDamageSource().isOf(ModDamageTypes.SHOOTING_STAR_HIT));
        assertSame(caster, mob.lastDamageSource().attacker());
        // The loose entity is removed with reason field_26999 rather than damaged.
        assertEquals(class_1297.class_5529.field_26999, loose.removalReason());
        // The caster stood at z -30.5, 31 blocks from the target.
        assertEquals(20.0F, caster.method_6032(), "the caster stood outside the radius");
    }

    @Test
    void creativeCasterAtTheTargetIsCarriedIntoTheSkyAndHeldUntilTheStrikeIsOver() {
        server = server();
        class_3218 world = server.overworld();
        class_3222 caster = caster(server, "Caster", class_1657.GameMode.CREATIVE, 0.5, 0.5, 0, 90);
        cast(server, caster, StarSkill.THE_SHOOTING_STAR, 10, Float.POSITIVE_INFINITY, 3);
        server.tick(11); // step 31 runs on tick 11 at speed 3

        // radius 10 + 3 + 25 blocks from the target, 48 above the highest ground nearby
        assertEquals(38.0, Math.hypot(caster.method_23317() - 0.5, caster.method_23321() - 0.5), 1e-6);
        assertEquals(48.0, caster.method_23318(), 1e-6);
        assertTrue(caster.method_5752().contains("shooting_star_demo.weightless") && caster.hasNoGravity());
        assertTrue(caster.method_31549().field_7479, "a creative caster arrives flying");
        assertEquals(2, world.sounds.stream().filter(s -> s.sound() == ModSounds.STAR_EVAC).count());
        assertEquals(2, world.particles.size());
        assertTrue(caster.field_13987.sent().contains(new class_5905(2, 30, 12)));
        assertTrue(caster.field_13987.sent().stream().anyMatch(p -> p instanceof class_5903 sub
                && sub.text().getString().equals("EVAC // CLEAR OF THE STRIKE ZONE")));
        assertTrue(caster.field_13987.sent().stream().anyMatch(p -> p instanceof class_5904));

        // realTicks(495) at speed 3 is 165 ticks of hold, counted from the lift
        server.tick(164);
        // 164 ticks after the lift the caster is still held; two more pass the 165-tick hold and
        // release it.
        assertTrue(caster.hasNoGravity());
        server.tick(2);
        assertFalse(caster.hasNoGravity() || caster.method_5752().contains("shooting_star_demo.weightless"));
        // By then the target column is cut through, and the lifted caster survived the strike.
        assertEquals(0, solidInColumn(world, 0, 0));
        assertTrue(caster.method_5805());
    }

    @Test
    void aCarvingStillWaitingForChunksLingersAfterTheSpellAndFinishesLater() {
        server = server();
        class_3218 world = server.overworld();
        // With zero loads per tick only already loaded chunks can be carved, so part of the
        // radius-40 cut must wait.
        world.method_14178().setLoadsPerTick(0);
        class_3222 caster = caster(server, "Caster", class_1657.GameMode.SURVIVAL, 0.5, -60.5, 0, 0);
        lookAt(caster, 0.5, 0, 0.5);
        cast(server, caster, StarSkill.THE_SHOOTING_STAR, 40, 5, 3);
        tickUntil(server, () -> !cyou.rimuru.shootingstardemo.spell.SpellEngine.running(StarSkill.THE_SHOOTING_STAR,
                caster.method_5667()), 200);
        // The spell has stopped, yet one Carving still waits for its chunks.
        assertEquals(1, Carving.lingering());
        assertEquals(0, solidInColumn(world, 0, 0), "the loaded target chunk was cut at the impact");
        assertFalse(world.method_14178().tickets().isEmpty(), "the waiting chunks are held");

        // 32 loads per tick let the waiting carving finish within 100 ticks.
        world.method_14178().setLoadsPerTick(32);
        tickUntil(server, () -> Carving.lingering() == 0, 100);
        // Column 38 lies 38 from the target, inside radius 40, and is cut; column 42 is outside.
        assertEquals(0, solidInColumn(world, 38, 0));
        assertEquals(64, solidInColumn(world, 42, 0));
        assertTrue(world.method_14178().tickets().isEmpty());
    }
}
