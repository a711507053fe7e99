/*
 * Drives cast requests through the HostFixture server and checks what reaches the caster and
 * nearby players: spell-effect payloads, cooldown payloads and action-bar text. Each test starts a
 * fresh server with one survival caster whose outbox join empties, so later payload counts hold
 * only what the test caused. stop shuts that server down after each test. onlyFx and lastActionBar
 * read those outboxes and action-bar lists for the assertions.
 */
package cyou.rimuru.shootingstardemo.magic;

import static cyou.rimuru.shootingstardemo.HostFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import cyou.rimuru.shootingstardemo.net.CastSkillPayload;
import cyou.rimuru.shootingstardemo.net.CooldownPayload;
import cyou.rimuru.shootingstardemo.net.SpellFxPayload;
import cyou.rimuru.shootingstardemo.registry.ModItems;
import cyou.rimuru.shootingstardemo.star.StarSkill;

import net.fabricmc.fabric.api.networking.v1.PacketType;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CastingTest {
    private MinecraftServer server;
    private class_3222 caster;

    @BeforeEach
    void join() {
        server = server();
        caster = caster(server, "Caster", class_1657.GameMode.SURVIVAL, 0.5, -30.5, 0, 0);
        // Emptying the outbox here keeps join traffic out of the exact payload counts asserted
        // later.
        caster.field_13987.takeOutbox();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    private SpellFxPayload onlyFx(class_3222 player) {
        // Requires exactly one effect payload before returning it, so a duplicate or missing
        // effect fails here rather than at a field check.
        assertEquals(1, player.field_13987.payloads(SpellFxPayload.TYPE).size());
        return player.field_13987.payloads(SpellFxPayload.TYPE).get(0);
    }

    private String lastActionBar() {
        // Reads the newest action-bar message; with none shown the index is -1 and the get throws.
        return caster.actionBar.get(caster.actionBar.size() - 1).getString();
    }

    @Test
    void aCastRequestStartsTheSpellAtTheCreatureInTheCrosshairAndSetsTheCooldown() {
        class_1309 mob = mob(server.overworld(), 0.5, 0, 0.5);
        lookAt(caster, 0.5, 1.0, 0.5);
        class_3222 near = server.join("Near", 300.5, 0, 0.5);
        class_3222 far = server.join("Far", 6000.5, 0, 0.5); // the field of power 20 is 2000 blocks: its effect reaches 5200
        // Only Near's outbox is cleared, because Far is only checked for having no effect payload
        // and its join traffic can't affect that.
        near.field_13987.takeOutbox();
        // power past the range, a damage under the lowest rung, a speed past the top
        cast(server, caster, StarSkill.GUNGNIR, 99, 1, 10);

        SpellFxPayload fx = onlyFx(caster);
        assertEquals(1, fx.spell());
        assertEquals(caster.method_5628(), fx.casterId());
        assertEquals(mob.method_23317(), fx.tx(), 1e-9);
        assertEquals(mob.method_23321(), fx.tz(), 1e-9);
        assertEquals(0.0, fx.ty(), 1e-9);
        // Power 99 arrives as 20 and speed 10 as 3, so both are clamped to the top of their
        // ranges.
        assertEquals(20F, fx.power());
        assertEquals(3F, fx.speed());
        // The nearby player gets the caster's own seed, not a new one.
        assertEquals(fx.seed(), onlyFx(near).seed());
        // Far stands 6000 blocks out, past the 5200-block reach in the note above, so it gets no
        // effect payload.
        assertTrue(far.field_13987.payloads(SpellFxPayload.TYPE).isEmpty());
        // The cooldown array has three slots; a survival GUNGNIR cast fills slot 1 with 1200
        // ticks, while the creative test below fills slot 0 for THE_SHOOTING_STAR.
        assertArrayEquals(new int[]{0, 1200, 0}, caster.field_13987.payloads(CooldownPayload.TYPE).get(0).remaining());

        cast(server, caster, StarSkill.GUNGNIR, 4, 2, 1);
        // With 1200 ticks left the second cast is refused and the wait is shown as 1200 / 20 =
        // 60s; the effect count stays at 1.
        assertEquals("SS-03 \u00b7 Gungnir is recharging \u2014 60s", lastActionBar());
        assertEquals(1, caster.field_13987.payloads(SpellFxPayload.TYPE).size());
    }

    @Test
    void aCreativeCooldownIsOneSecondButTheSameSpellCannotRunTwice() {
        caster.setGameMode(class_1657.GameMode.CREATIVE);
        lookAt(caster, 0.5, 0, 0.5);
        cast(server, caster, StarSkill.THE_SHOOTING_STAR, 10, 5, 0.3F);
        // In creative the same kind of cast leaves only 20 ticks, shown as 1s in the refusal that
        // follows.
        assertArrayEquals(new int[]{20, 0, 0}, caster.field_13987.payloads(CooldownPayload.TYPE).get(0).remaining());
        cast(server, caster, StarSkill.THE_SHOOTING_STAR, 10, 5, 0.3F);
        assertEquals("SS-01 \u00b7 Railgun is recharging \u2014 1s", lastActionBar());
        // After 20 ticks the cooldown has run out, but the first Railgun is still running, so the
        // third cast is refused for that reason instead.
        server.tick(20);
        caster.field_13987.takeOutbox();
        cast(server, caster, StarSkill.THE_SHOOTING_STAR, 10, 5, 0.3F);
        assertEquals("SS-01 \u00b7 Railgun is already on its way", lastActionBar());
        assertTrue(caster.field_13987.outbox().isEmpty(), "no effect and no new cooldown");
    }

    @Test
    void requestsFromDeadSpectatingOrEmptyHandedPlayersOrForUnknownSkillsAreIgnored() {
        lookAt(caster, 0.5, 0, 0.5);
        // Each of the next four requests must be dropped without any payload or action-bar
        // message: empty-handed, spectating, unknown skill id, then after method_6033(0).
        caster.setStackInHand(class_1268.field_5808, class_1799.field_8037);
        cast(server, caster, StarSkill.THE_SHOOTING_STAR, 10, 5, 1);
        caster.setStackInHand(class_1268.field_5810, new class_1799(ModItems.STELLAR_REMOTE));
        caster.setGameMode(class_1657.GameMode.SPECTATOR);
        cast(server, caster, StarSkill.THE_SHOOTING_STAR, 10, 5, 1);
        caster.setGameMode(class_1657.GameMode.SURVIVAL);
        ServerPlayNetworking.receive(caster, CastSkillPayload.TYPE.getId(),
                PacketType.encode(new CastSkillPayload(3, 10, 5, 1)));
        caster.method_6033(0);
        cast(server, caster, StarSkill.THE_SHOOTING_STAR, 10, 5, 1);
        assertTrue(caster.field_13987.outbox().isEmpty());
        assertTrue(caster.actionBar.isEmpty());

        caster.method_6033(20);
        // NaN power and damage don't reject the cast: exactly one effect is still sent.
        cast(server, caster, StarSkill.THE_SHOOTING_STAR, Float.NaN, Float.NaN, 1);
        SpellFxPayload fx = onlyFx(caster);
        assertEquals(200F, fx.power(), "NaN power falls back to the skill's initial value");
    }

    @Test
    void theAimFallsBackToTheBlockInSightThenToTheGroundFarAheadUnderTheSky() {
        caster.setGameMode(class_1657.GameMode.CREATIVE);
        lookAt(caster, 10.5, 0, 0.5);
        // No creature is in sight, so the aim falls on the looked-at block near (10.5, 0, 0.5).
        cast(server, caster, StarSkill.GUNGNIR, 0.1F, 5, 1);
        SpellFxPayload fx = onlyFx(caster);
        assertEquals(10.5, fx.tx(), 0.1);
        assertEquals(0.5, fx.tz(), 0.1);
        assertEquals(0.0, fx.ty(), 1e-9);

        caster.field_13987.takeOutbox();
        caster.method_36456(0);
        caster.method_36457(-30);
        // After the two calls the sight line meets nothing, so the target is the ground 400 blocks
        // ahead along z: -30.5 + 400 = 369.5, with x unchanged.
        cast(server, caster, StarSkill.SEVEN_STARS, 0.1F, 5, 1);
        fx = onlyFx(caster);
        assertEquals(0.5, fx.tx(), 1e-9);
        assertEquals(-30.5 + 400, fx.tz(), 1e-9);
        assertEquals(0.0, fx.ty(), 1e-9);
    }
}
