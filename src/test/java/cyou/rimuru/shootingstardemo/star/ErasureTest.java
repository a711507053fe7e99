/*
 * Checks Erasure.hit for finite and infinite damage. A finite hit deals one blow of
 * SHOOTING_STAR_HIT credited to the attacker while it is still present. Infinite damage uses
 * SHOOTING_STAR and, for a mob, kills it again each tick until it is removed after 400 ticks,
 * while a player is killed once and then left alone.
 */
package cyou.rimuru.shootingstardemo.star;

import static cyou.rimuru.shootingstardemo.HostFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import cyou.rimuru.shootingstardemo.registry.ModDamageTypes;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

class ErasureTest {
    @Test
    void aFiniteHitIsOneBlowOfTheHitTypeCreditedToALivingAttacker() {
        MinecraftServer server = server();
        class_3218 world = server.overworld();
        class_3222 caster = caster(server, "Caster", class_1657.GameMode.SURVIVAL, 0.5, -30.5, 0, 0);
        class_1309 mob = mob(world, 0.5, 0, 0.5);
        Erasure.hit(world, mob, caster, 7);
        // The mob starts at 20 health here: 20 - 7 = 13.
        assertEquals(13.0F, mob.method_6032());
        assertTrue(mob.lastDamageSource().isOf(ModDamageTypes.SHOOTING_STAR_HIT));
        assertSame(caster, mob.lastDamageSource().attacker());

        caster.method_31472();
        // field_6008 is zeroed before the second hit, which then lands in full: 13 - 7 = 6.
        mob.field_6008 = 0;
        Erasure.hit(world, mob, caster, 7);
        assertEquals(6.0F, mob.method_6032());
        assertNull(mob.lastDamageSource().attacker(), "a removed attacker is not credited");
    }

    @Test
    void infiniteDamageErasesAndKeepsTheMobErasedFor400Ticks() {
        MinecraftServer server = server();
        class_3218 world = server.overworld();
        class_1309 mob = mob(world, 0.5, 0, 0.5);
        Erasure.hit(world, mob, null, Float.POSITIVE_INFINITY);
        assertTrue(mob.method_29504());
        assertTrue(mob.lastDamageSource().isOf(ModDamageTypes.SHOOTING_STAR));
        // Ticks 1 to 399 each revive the mob to 20 health and expect it dead again, but not
        // removed, after the tick.
        for (int i = 1; i < 400; i++) {
            mob.method_6033(20); // brought back, as a totem would
            server.tick();
            assertTrue(mob.method_29504() && !mob.method_31481(), "erased again on tick " + i);
        }
        mob.method_6033(20);
        server.tick();
        // On tick 400 the mob is removed with reason field_26998 instead of dying again.
        assertEquals(class_1297.class_5529.field_26998, mob.removalReason());

        class_3222 player = server.join("Victim", 5.5, 0, 0.5);
        Erasure.hit(world, player, null, Float.POSITIVE_INFINITY);
        assertTrue(player.method_29504());
        player.method_6033(20);
        server.tick();
        // After the same revive and tick the player stays alive.
        assertTrue(player.method_5805(), "players are erased once, never watched or removed");
        server.stop();
    }
}
