/*
 * Checks the caster's cutscene as FxHost drives it, along with the cutscene key. Before the client
 * starts, the config file is written with cutscenes off, so the test can confirm the setting is
 * read back. The setting is then forced on before each test. One test runs a Gungnir film to its
 * end and records camera positions, zoom, roll and the film HUD lines. The other presses J to skip
 * a running film, to toggle the setting and save it, and to check the film HUD's timing at triple
 * speed.
 */
package cyou.rimuru.shootingstardemo.client.fx;

import static cyou.rimuru.shootingstardemo.client.ClientFixture.texts;
import static cyou.rimuru.shootingstardemo.client.fx.FxHost.*;
import static org.junit.jupiter.api.Assertions.*;

import cyou.rimuru.shootingstardemo.client.cinematic.CutsceneDirector;
import cyou.rimuru.shootingstardemo.star.StarSkill;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_243;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class CutsceneTest {
    @TempDir
    static Path game;
    /**
     * Read before setEnabled(true) overwrites it, and asserted later in the key test.
     */
    static boolean enabledAtStart;

    @BeforeAll
    static void join() throws IOException {
        Files.createDirectories(game.resolve("config"));
        // Written before start, because the setting is read when the client starts.
        Files.writeString(game.resolve("config/shooting_star_demo.properties"), "cutscenes=false\n");
        start(game);
        enabledAtStart = CutsceneDirector.enabled();
        CutsceneDirector.setEnabled(true);
    }

    @BeforeEach
    void clear() {
        FxManager.clear();
        // Reset before each test, because the key test switches the setting off and on.
        CutsceneDirector.setEnabled(true);
    }

    @Test
    void theCastersCutsceneMovesTheCameraShotByShotToItsEndUnderTheFilmHud() {
        // Cast at speed 3, so the film runs three film ticks per frame.
        send(player, StarSkill.GUNGNIR, 1, 3, 0.5, 60.5);
        Set<class_243> positions = new HashSet<>();
        Set<String> hud = new HashSet<>();
        boolean zoomed = false, rolled = false;
        int frames = 0;
        // Capped at 400 frames, so a cutscene that never ends fails the frame-count check and does
        // not loop forever.
        for (; CutsceneDirector.active() && frames < 400; frames++) {
            hud.addAll(texts(frame()));
            // The pose is null on frames where the director does not place the camera.
            if (camera.pose != null) positions.add(camera.pose.position());
            // fov(70) returns the film's field of view against a default of 70, so any other value
            // means the film zoomed.
            zoomed |= CutsceneDirector.fov(70) != 70;
            rolled |= CutsceneDirector.roll() != 0;
        }
        // the last shot ends at 475, faded out 14 ticks later: 489 film ticks at speed 3
        assertEquals(489 / 3, frames, 2);
        assertTrue(positions.size() > 50, "the camera moves: " + positions.size());
        assertTrue(zoomed && rolled);
        assertNull(camera.pose, "the camera is the player's again");
        // Once the film ends, the camera sits at the player's eye position again.
        assertEquals(client.field_1724.method_33571(), camera.method_19326());
        for (String line : new String[]{"UPLINK // SS-03 > GUNGNIR", "LAUNCHER", "[ RELEASE ]", "[ INBOUND ]",
                "IMPACT CONFIRMED"}) {
            assertTrue(hud.contains(line), line + " in " + hud);
        }
        assertTrue(hud.stream().anyMatch(s -> s.startsWith("[ SPIN-UP · LAP ")));
        assertTrue(hud.stream().anyMatch(s -> s.startsWith("SHOCKFRONT ")), "the silent front before the boom");
    }

    @Test
    void theCutsceneKeySkipsARunningCutsceneElseTogglesTheSettingAndSavesIt() throws IOException {
        assertFalse(enabledAtStart, "read back at start");
        SpellFx fx = send(player, StarSkill.THE_SHOOTING_STAR, 30, 1, 0.5, 60.5);
        // One frame lets the effect start its cutscene before the key is pressed.
        frame();
        client.field_1774.tap(GLFW.GLFW_KEY_J);
        // The key press is handled on this frame's tick.
        frame();
        assertTrue(Float.isNaN(CutsceneDirector.time(fx.subject(), 0)), "skipped");
        // Up to 15 frames for the skipped film to finish ending.
        for (int i = 0; i < 15; i++) frame();
        assertFalse(CutsceneDirector.active());

        // With nothing running, the key toggles the setting instead of skipping.
        client.field_1774.tap(GLFW.GLFW_KEY_J);
        frame();
        assertEquals("Spell cutscenes: OFF", client.field_1705.overlayMessage().getString());
        // The new setting is saved to the config file at once.
        assertTrue(Files.readString(game.resolve("config/shooting_star_demo.properties")).contains("cutscenes=false"));
        fx = send(player, StarSkill.SEVEN_STARS, 1, 1, 0.5, 60.5);
        assertTrue(Float.isNaN(CutsceneDirector.time(fx.subject(), 0)), "no cutscene while off");

        client.field_1774.tap(GLFW.GLFW_KEY_J);
        frame();
        assertEquals("Spell cutscenes: ON", client.field_1705.overlayMessage().getString());
        // Speed 3 again, so the readouts below are scaled by the film speed.
        fx = send(player, StarSkill.SEVEN_STARS, 1, 3, 0.5, 60.5);
        assertFalse(Float.isNaN(CutsceneDirector.time(fx.subject(), 0)));
        // the film HUD counts real seconds at any speed: elapsed and left add up to the first impact
        List<String> hud = texts(frame());
        // 290 film ticks at 20 ticks per second, divided by speed 3, gives about 4.833 seconds.
        // The 0.011 tolerance allows for rounding in the two printed readouts.
        assertEquals(290 / 20.0 / 3, seconds(hud, "T+") + seconds(hud, "FIRST IMPACT T-"), 0.011);
    }

    /**
     * Parses the number after the prefix on the first HUD line that has it. It throws if no line
     * starts with the prefix or the rest is not a number.
     */
    private static double seconds(List<String> hud, String prefix) {
        return Double.parseDouble(hud.stream().filter(s -> s.startsWith(prefix)).findFirst().orElseThrow()
                .substring(prefix.length()));
    }
}
