/*
 * Checks right-click use of the remote: the cast it sends with values from the skill tuning file
 * and the recharge message that follows, how that file is read, and how sneaking cycles the
 * skills. The tuning file is written before the client starts, with values that must be snapped or
 * cannot be read. The player's outbox is emptied after joining so the first check sees only what
 * the cast sends.
 */
package cyou.rimuru.shootingstardemo.client;

import static cyou.rimuru.shootingstardemo.client.ClientFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import cyou.rimuru.shootingstardemo.HostFixture;
import cyou.rimuru.shootingstardemo.client.magic.ClientSkills;
import cyou.rimuru.shootingstardemo.client.magic.SkillTuning;
import cyou.rimuru.shootingstardemo.magic.Tuning;
import cyou.rimuru.shootingstardemo.net.SpellFxPayload;
import cyou.rimuru.shootingstardemo.registry.ModSkills;
import cyou.rimuru.shootingstardemo.star.StarSkill;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3966;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class UseRemoteTest {
    @TempDir
    static Path dir;
    static class_310 client;
    static MinecraftServer server;
    static class_3222 player;

    @BeforeAll
    static void join() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // Written before start so the client has its tuning file when it starts.
        Files.writeString(dir.resolve("config/shooting_star_demo_skills.properties"), """
                stellar_remote.the_shooting_star.power=123
                stellar_remote.the_shooting_star.damage=7
                stellar_remote.the_shooting_star.speed=2
                stellar_remote.gungnir.damage=infinite
                stellar_remote.gungnir.speed=fast
                """);
        client = start(dir);
        server = HostFixture.server();
        player = ClientFixture.join(client, server);
        // Clears what joining sent, so payloads(...).get(0) below is the cast's effect.
        player.field_13987.takeOutbox();
    }

    @Test
    void usingTheRemoteCastsWithTheTunedValuesThenReportsTheRecharge() {
        // The right click sends the cast and the server tick handles it, sending back spell 0, the
        // caster's id and the snapped power 120 with speed 2.
        use(client);
        server.tick();

        SpellFxPayload fx = player.field_13987.payloads(SpellFxPayload.TYPE).get(0);
        assertEquals(0, fx.spell());
        assertEquals(player.method_5628(), fx.casterId());
        assertEquals(120, fx.power());
        assertEquals(2, fx.speed());
        client.tick();
        // The client tick receives the cooldown: 1199 of 1200 ticks left.
        assertEquals(1199, ClientSkills.remaining(StarSkill.THE_SHOOTING_STAR));

        // A second use while recharging is refused with the wait on the action bar, 1200 ticks
        // shown as 60s, and no second effect is sent.
        use(client);
        assertEquals("SS-01 · Railgun is recharging — 60s", actionBar(client));
        server.tick();
        assertTrue(player.field_13987.payloads(SpellFxPayload.TYPE).isEmpty(), "no second cast");
    }

    @Test
    void theTuningFileIsReadSnappedAndFallsBackOnWhatItCannotRead() {
        // 123 snaps to 120 and 7 to 8; speed 2 is kept.
        assertEquals(new Tuning(120, 8, 2), SkillTuning.of(StarSkill.THE_SHOOTING_STAR));
        // "infinite" reads as Tuning.INFINITE, "fast" cannot be read so speed falls back to 1, and
        // power, not in the file, is 4.
        assertEquals(new Tuning(4, Tuning.INFINITE, 1), SkillTuning.of(StarSkill.GUNGNIR));
    }

    @Test
    void sneakingCyclesTheSkillInTheAirAndOnAnEntityWhichSwingsTheHand() {
        // A mob 3 blocks from the player along z, aimed at later by setting the crosshair hit by
        // hand.
        class_1309 mob = HostFixture.mob(server.overworld(), 0.5, 0, 3.5);
        // Holding shift makes each use step the selection once, wrapping after the third skill.
        key(client, GLFW.GLFW_KEY_LEFT_SHIFT, true);
        client.tick();
        StarSkill from = (StarSkill) ClientSkills.selected(ModSkills.STELLAR_REMOTE);
        use(client);
        // Worked: from index 2 the next is (2 + 1) % 3 = 0; in the air the hand does not swing.
        assertSame(StarSkill.values()[(from.ordinal() + 1) % 3], ClientSkills.selected(ModSkills.STELLAR_REMOTE));
        assertNull(client.field_1724.swingingHand());

        // Aimed at the mob, a sneaking use still cycles the skill, and it swings the main hand;
        // the hit and shift are cleared before the checks so they don't carry into other tests.
        client.field_1765 = new class_3966(mob, mob.method_19538());
        use(client);
        client.field_1765 = null;
        key(client, GLFW.GLFW_KEY_LEFT_SHIFT, false);
        assertSame(StarSkill.values()[(from.ordinal() + 2) % 3], ClientSkills.selected(ModSkills.STELLAR_REMOTE));
        assertEquals("✦ " + ClientSkills.selected(ModSkills.STELLAR_REMOTE).title(), actionBar(client));
        assertEquals(class_1268.field_5808, client.field_1724.swingingHand());
    }
}
