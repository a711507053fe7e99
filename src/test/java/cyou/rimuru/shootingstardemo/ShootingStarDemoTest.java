/*
 * Checks the mod's server side end to end through HostFixture: what the entrypoint registers and
 * logs, the cooldown table sent on join and kept across a rejoin, and what stopping a server does
 * to running spells, pending carvings and cooldowns. The start log is captured once for the class,
 * before any test; the other tests build their own servers through server(), which runs the
 * entrypoint again before making the server. Each server test ends with stop(), so no spell or
 * cooldown carries into the next.
 */
package cyou.rimuru.shootingstardemo;

import static cyou.rimuru.shootingstardemo.HostFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import cyou.rimuru.shootingstardemo.magic.SkillSet;
import cyou.rimuru.shootingstardemo.net.CooldownPayload;
import cyou.rimuru.shootingstardemo.registry.ModItems;
import cyou.rimuru.shootingstardemo.spell.SpellEngine;
import cyou.rimuru.shootingstardemo.star.Carving;
import cyou.rimuru.shootingstardemo.star.StarSkill;

import java.util.List;
import java.util.stream.StreamSupport;

import net.minecraft.class_1657;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ShootingStarDemoTest {
    /**
     * Counts only the entries whose id namespace is the mod's, so vanilla entries in the same
     * registry never change the totals; the caller passes how to get an entry's id because each
     * registry holds a different type.
     */
    private static long ours(Iterable<?> registry, java.util.function.Function<Object, class_2960> id) {
        return StreamSupport.stream(registry.spliterator(), false)
                .filter(v -> id.apply(v).method_12836().equals("shooting_star_demo")).count();
    }

    /**
     * Filled by startWhileListening before any test runs; only the entrypoint test reads it.
     */
    private static String startLog;

    /**
     * Runs the entrypoint inside logged(), so whatever it writes to System.err is kept for the log
     * assertion.
     */
    @BeforeAll
    static void startWhileListening() {
        startLog = logged(HostFixture::start);
    }

    @Test
    void theEntrypointRegistersEverythingAndLogsThatItIsArmed() {
        // The trailing space is part of the match, so the message must go on after "skills.".
        assertTrue(startLog.contains("The Shooting Star demo is armed with 3 skills. "));

        // Only the mod's namespace is counted: 52 sound events, 4 blocks and 5 items, so adding or
        // removing one means changing the number here.
        assertEquals(52, ours(class_7923.field_41172, v -> class_7923.field_41172.getId((net.minecraft.class_3414) v)));
        assertEquals(4, ours(class_7923.field_41175, v -> class_7923.field_41175.getId((net.minecraft.class_2248) v)));
        assertEquals(5, ours(class_7923.field_41178, v -> class_7923.field_41178.getId((class_1792) v)));
        // The three skills must map to indexes 0, 1 and 2 in this order; cast requests carry this
        // index, as HostFixture.cast shows.
        assertEquals(List.of(0, 1, 2), List.of(SkillSet.indexOf(StarSkill.THE_SHOOTING_STAR),
                SkillSet.indexOf(StarSkill.GUNGNIR), SkillSet.indexOf(StarSkill.SEVEN_STARS)));

        // The mod's own tab must list exactly these five items in this order, and the remote must
        // also appear in the vanilla tab looked up by its registry key.
        class_1761 group = class_7923.field_44687.get(new class_2960("shooting_star_demo", "shooting_star_demo"));
        assertEquals("itemGroup.shooting_star_demo", ((net.minecraft.class_5250) group.displayName()).key());
        assertEquals(List.of(ModItems.STELLAR_REMOTE, ModItems.STAR_CORE, ModItems.GUNGNIR_HULL, ModItems.GUNGNIR_SEAM,
                ModItems.STAR_TRACE), group.displayStacks().stream().map(class_1799::method_7909).toList());
        assertTrue(class_7923.field_44687.get(class_7706.field_40202.method_29177()).displayStacks().stream()
                .anyMatch(s -> s.method_7909() == ModItems.STELLAR_REMOTE));
    }

    @Test
    void joiningSendsThePlayersCooldowns() {
        // A fresh server per test keeps cooldowns from other tests out of the join payload.
        MinecraftServer server = server();
        class_3222 player = caster(server, "Caster", class_1657.GameMode.SURVIVAL, 0.5, -30.5, 0, 0);
        // The first cooldown payload is the one sent on join: before any cast every skill is
        // ready, each with a 1200-tick total.
        CooldownPayload fresh = player.field_13987.payloads(CooldownPayload.TYPE).get(0);
        assertArrayEquals(new int[]{0, 0, 0}, fresh.remaining());
        assertArrayEquals(new int[]{1200, 1200, 1200}, fresh.total());

        lookAt(player, 0.5, 0, 0.5);
        // Gungnir is index 1; the tick inside cast() plus the nine below make ten, so 1200 - 10
        // gives the 1190 expected on the rejoin.
        cast(server, player, StarSkill.GUNGNIR, 0.1F, 5, 3);
        server.tick(9);
        // Leaving and joining again under the same name must bring back the running cooldown, not
        // reset it, while the other two stay at zero.
        server.leave(player);
        class_3222 back = server.join("Caster", 0.5, 0, -30.5);
        CooldownPayload again = back.field_13987.payloads(CooldownPayload.TYPE).get(0);
        assertArrayEquals(new int[]{0, 1190, 0}, again.remaining());
        server.stop();
    }

    @Test
    void stoppingTheServerEndsSpellsFinishesTheirCarvingsAndForgetsCooldowns() {
        MinecraftServer server = server();
        class_3218 world = server.overworld();
        // With no chunk loads per tick, the carving at the impact cannot finish during play, which
        // leaves work pending for stop() to complete.
        world.method_14178().setLoadsPerTick(0);
        class_3222 caster = caster(server, "Caster", class_1657.GameMode.SURVIVAL, 0.5, -60.5, 0, 0);
        lookAt(caster, 0.5, 0, 0.5);
        // Cast from 60 blocks south, aimed at the origin, at power 40.
        cast(server, caster, StarSkill.THE_SHOOTING_STAR, 40, 5, 3);
        // 125 ticks carry the star past its impact, yet column (38, 0) still holds all 64 blocks
        // because its chunk never loaded.
        server.tick(125); // past the impact at step 352
        assertEquals(64, solidInColumn(world, 38, 0), "still waiting for its chunk");

        // Stopping must end the spell, complete every lingering carving even in a chunk never
        // loaded, empty that column and leave no chunk ticket behind.
        server.stop();
        assertFalse(SpellEngine.running(StarSkill.THE_SHOOTING_STAR, caster.method_5667()));
        assertEquals(0, Carving.lingering());
        assertEquals(0, solidInColumn(world, 38, 0), "finished on the way down");
        assertTrue(world.method_14178().tickets().isEmpty());

        // A second server in the same JVM must start every cooldown at zero, so stop() forgets
        // them rather than keeping them for the next server.
        MinecraftServer next = new MinecraftServer();
        class_3222 again = caster(next, "Caster", class_1657.GameMode.SURVIVAL, 0.5, -60.5, 0, 0);
        assertArrayEquals(new int[]{0, 0, 0}, again.field_13987.payloads(CooldownPayload.TYPE).get(0).remaining());
        next.stop();
    }
}
