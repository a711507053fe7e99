/*
 * Checks that casts sent by the server reach the client's FxManager as running effects, and what
 * those effects do there. The class joins the game once through FxHost and adds a second player
 * whose casts "Player" sees only as an observer. Casts go in two ways: through the server with
 * cast(), or as a payload straight to the client with FxHost.send. Either way, one frame() must
 * follow so the next client tick handles the payload. The tests cover cutscene against observer
 * title, the start filter and retirement, ticking and pausing, particles, sounds, shake, silence,
 * caster pose, score-cue crossfades and time-stretched audio.
 */
package cyou.rimuru.shootingstardemo.client.fx;

import static cyou.rimuru.shootingstardemo.client.ClientFixture.texts;
import static cyou.rimuru.shootingstardemo.client.fx.FxHost.*;
import static org.junit.jupiter.api.Assertions.*;

import cyou.rimuru.shootingstardemo.HostFixture;
import cyou.rimuru.shootingstardemo.client.cinematic.CutsceneDirector;
import cyou.rimuru.shootingstardemo.magic.SkillSet;
import cyou.rimuru.shootingstardemo.net.SpellFxPayload;
import cyou.rimuru.shootingstardemo.star.StarSkill;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1113;
import net.minecraft.class_1140;
import net.minecraft.class_1657;
import net.minecraft.class_2388;
import net.minecraft.class_2390;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_4231;
import net.minecraft.class_4237;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_638;

import org.joml.Matrix4f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CastEffectsTest {
    /**
     * Static, so the one game directory is shared by every test in the class, because start runs
     * only once.
     */
    @TempDir
    static Path game;
    static class_3222 other;

    @BeforeAll
    static void join() {
        start(game);
        // A second survival player, so casts made by it reach "Player" as an observer's view and
        // not as the caster's own.
        other = HostFixture.caster(server, "Other", class_1657.GameMode.SURVIVAL, 0.5, 40.5, 0, 0);
    }

    @BeforeEach
    void clear() {
        // The client is static and survives between tests, so without this clear, latest() and
        // active() would still see effects from earlier tests.
        FxManager.clear();
    }

    /**
     * Turns the caster to face (0.5, 0, z), casts through the server, gives the payload one frame
     * to arrive, and returns the newest effect for that skill, which is null if none started.
     */
    private static SpellFx cast(class_3222 caster, StarSkill skill, float power, double z) {
        HostFixture.lookAt(caster, 0.5, 0, z);
        HostFixture.cast(server, caster, skill, power, 1, 1);
        // The payload is handled only on the next client tick, so latest() would still be null
        // without this frame.
        frame();
        return FxManager.latest(skill);
    }

    @Test
    void eachCastReachesTheClientAsTheCastersCutsceneOrAnObserversTitle() {
        SpellFx gungnir = cast(other, StarSkill.GUNGNIR, 0.4F, 80.5);
        SpellFx stars = cast(other, StarSkill.SEVEN_STARS, 1, 90.5);
        assertInstanceOf(GungnirFx.class, gungnir);
        assertInstanceOf(SevenStarsFx.class, stars);
        // NaN from time() means no cutscene is running for that subject.
        assertTrue(Float.isNaN(CutsceneDirector.time(gungnir.subject(), 0)), "an observer's camera stays its own");
        // Both observer effects are still running on this later frame, so both titles are drawn
        // together in its HUD.
        List<String> shown = texts(frame());
        assertTrue(shown.contains("SS-03 · Gungnir") && shown.contains("SS-04 · Seven Stars"), shown.toString());

        SpellFx star = cast(player, StarSkill.THE_SHOOTING_STAR, 30, 60.5);
        assertInstanceOf(StarFx.class, star);
        assertEquals(player.method_5628(), star.casterId());
        assertFalse(Float.isNaN(CutsceneDirector.time(star.subject(), 0)), "the caster's cutscene runs");
        // While the cutscene hides the HUD, frame() returns the film HUD's draws, so the uplink
        // title is looked for there.
        assertTrue(texts(frame()).contains("UPLINK // SS-01 > THE SHOOTING STAR"), "its film HUD over the game's");
    }

    @Test
    void onlyStarSkillsStartAndTheOldestOfTwentyFiveIsRetired() {
        // index 3 is past the three star skills
        FxManager.start(new SpellFxPayload(3, other.method_5628(), 0, 0, 0, 0, 0, 0, 0, 1, new int[0], 0, 1, 1));
        // The out-of-range index started nothing.
        assertFalse(FxManager.active());

        // This first effect plus the 24 started below makes 25 in all, so starting the last one
        // must retire the oldest, which is this one.
        SpellFx first = send(other, StarSkill.GUNGNIR, 1, 1, 0.5, 60.5);
        for (int i = 0; i < 24; i++) FxManager.start(new SpellFxPayload(SkillSet.indexOf(StarSkill.GUNGNIR),
                other.method_5628(), 0, 0, 0, 0.5, 0, 60.5, 0, i, new int[0], 0, 1, 1));
        // The age is read before one more frame: a first effect that was still ticking would come
        // out one older.
        int age = first.age();
        frame();
        assertEquals(age, first.age(), "retired, no longer ticked");
    }

    @Test
    void anEffectTicksParticlesSoundsShakeAndTheHushUntilItEnds() {
        class_638 world = client.field_1687;
        // Emptied first, so the particle checks at the end see only what this effect spawned.
        world.particles().clear();
        // The count of sounds played so far, so the sublist taken later holds only this effect's
        // sounds.
        int sounds = client.method_1483().played().size();
        SpellFx fx = send(other, StarSkill.THE_SHOOTING_STAR, 30, 3, 0.5, 20.5);

        // paused with the game
        client.method_1507(new class_437(null) {
        });
        int age = fx.age();
        // With a screen open the game is paused, so this tick must leave the effect's age where it
        // was.
        client.tick();
        assertEquals(age, fx.age());
        client.method_1507(null);

        boolean hushed = false, shook = false, warned = false;
        CasterPose raised = null;
        // Capped at 480 frames, so an effect that never ends fails the assertNull below and does
        // not hang the test.
        for (int i = 0; i < 480 && FxManager.latest(StarSkill.THE_SHOOTING_STAR) != null; i++) {
            List<String> hud = texts(frame());
            // The warning counts only if the zone label and a "T-" countdown line show in the same
            // frame.
            warned |= hud.contains("[ INSIDE THE STRIKE ZONE ]") && hud.stream().anyMatch(s -> s.startsWith("T-"));
            hushed |= FxManager.silenced();
            // The pose is sampled once, on the first frame past age 30, and is checked against a
            // right-arm x of -2.55 afterwards.
            if (fx.age() > 30 && raised == null) raised = FxManager.casterPose(other.method_5628(), 0);
            // Past age 353, applyShake runs on an identity pose stack each frame until the matrix
            // differs from identity by more than 1e-6, which counts as a shake.
            if (fx.age() > 353 && !shook) {
                class_4587 pose = new class_4587();
                FxManager.applyShake(pose, 0);
                shook = !pose.method_23760().method_23761().equals(new Matrix4f(), 1e-6F);
            }
        }
        assertNull(FxManager.latest(StarSkill.THE_SHOOTING_STAR), "finished effects are removed");
        assertTrue(warned, "the warning HUD with its countdown");
        assertTrue(hushed, "silence around the strike");
        assertFalse(FxManager.silenced());
        assertTrue(shook, "the camera shakes after impact");
        assertEquals(-2.55F, raised.rightX(), 0.05F);
        // No pose is returned once the effect is over, so the caster's arm is no longer
        // overridden.
        assertNull(FxManager.casterPose(other.method_5628(), 0), "the arm is the caster's own again");
        assertTrue(world.particles().stream().anyMatch(p -> p.particle() instanceof class_2390));
        assertTrue(world.particles().stream().anyMatch(p -> p.particle() instanceof class_2388));
        List<String> ids = client.method_1483().played().subList(sounds, client.method_1483().played().size())
                .stream().map(s -> s.id().method_12832()).toList();
        assertTrue(ids.containsAll(List.of("star_rg_arm", "star_lock", "star_countdown", "star_impact", "star_beam")),
                ids.toString());

        // A fresh effect is started, so the disconnect has something to clear.
        send(other, StarSkill.GUNGNIR, 1, 1, 0.5, 60.5);
        client.disconnect();
        assertFalse(FxManager.active(), "leaving the world clears every effect");
        // Reconnects as a new player and stores it in FxHost.player, so any test that runs later
        // still has a connected client.
        client.connect(player = HostFixture.caster(server, "Player2", class_1657.GameMode.SURVIVAL, 0.5, 0.5, 0, 0));
    }

    @Test
    void eachScoreCueFadesInWhileThePreviousFadesOutAndStops() {
        send(other, StarSkill.THE_SHOOTING_STAR, 30, 1, 0.5, 20.5);
        // Nine frames bring the cue change: the last two sounds played are the outgoing press cue
        // and the new lock cue.
        for (int i = 0; i < 9; i++) frame();
        List<class_1113> played = client.method_1483().played();
        class_1113 press = played.get(played.size() - 2), lock = played.get(played.size() - 1);
        assertEquals("star_lock", lock.id().method_12832());
        class_1140 engine = client.method_1483().engine();
        // Each frame the lock cue rises by a quarter while the press cue falls by a third. For
        // example, at i = 2 the lock gain is 0.5 and the press gain is 1 - 1/3 ≈ 0.667. After the
        // third frame the lock gain reaches 1 and the press cue is stopped.
        for (int i = 1; i <= 3; i++) {
            assertEquals(i / 4F, engine.channel(lock).gain(), 1e-5F);
            assertEquals(1 - (i - 1) / 3F, engine.channel(press).gain(), 1e-5F);
            frame();
        }
        assertEquals(1, engine.channel(lock).gain(), 1e-5F);
        assertFalse(client.method_1483().method_4877(press), "faded out and stopped");
    }

    @Test
    void aCastAtHalfSpeedPlaysItsStretchedTwinTwiceAsLong() {
        // SoundBufferLibraryMixin hands the library to TimeStretch when it is built
        class_4237 library = client.method_1483().engine().loader();
        // Set here directly, the way the mixin sets it when the library is built, so TimeStretch
        // can load the original audio.
        TimeStretch.library = library;
        int from = client.method_1483().played().size();
        // Speed 0.5, so the score must come from its half-speed stretched twin.
        SpellFx fx = send(other, StarSkill.THE_SHOOTING_STAR, 30, 0.5F, 0.5, 20.5);
        frame();
        frame();
        assertEquals(2, fx.age(), "half as many effect ticks as client ticks");
        // The first sound played since the cast is the score cue.
        class_1113 cue = client.method_1483().played().get(from);
        assertInstanceOf(ScoreCue.class, cue);
        class_2960 file = cue.sound().location();
        // Half speed maps the sound to its twin under "stretch/50/".
        assertEquals("sounds/stretch/50/star_placeholder.ogg", file.method_12832());

        // where the mixin serves such a path
        assertTrue(TimeStretch.stretched(file));
        class_4231 stretched = TimeStretch.load(client.method_1478(), file);
        class_4231 original = library.method_19743(new class_2960("shooting_star_demo", "sounds/star_placeholder.ogg")).join();
        // Stretched to half speed, the clip lasts exactly twice as long as the original, within
        // 1e-4 seconds.
        assertEquals(2 * original.seconds(), stretched.seconds(), 1e-4);
    }
}
