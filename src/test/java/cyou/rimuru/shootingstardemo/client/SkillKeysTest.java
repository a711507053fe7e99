/*
 * Checks the skill keys on a client whose player holds the remote: a key selects its skill with a
 * sound and the skill's title on the action bar, and a press made with no remote in hand or while
 * a screen is open is discarded, not applied once the hand or screen changes back. Both tests
 * share one client and player made in join.
 */
package cyou.rimuru.shootingstardemo.client;

import static cyou.rimuru.shootingstardemo.client.ClientFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import cyou.rimuru.shootingstardemo.HostFixture;
import cyou.rimuru.shootingstardemo.client.magic.ClientSkills;
import cyou.rimuru.shootingstardemo.registry.ModItems;
import cyou.rimuru.shootingstardemo.registry.ModSkills;
import cyou.rimuru.shootingstardemo.star.StarSkill;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1113;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_437;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class SkillKeysTest {
    @TempDir
    static Path dir;
    static class_310 client;
    static class_3222 player;

    @BeforeAll
    static void join() {
        client = start(dir);
        player = ClientFixture.join(client, HostFixture.server());
    }

    @Test
    void aSkillKeySelectsItsSkillWithASoundAndTheTitleOnTheActionBar() {
        tap(client, GLFW.GLFW_KEY_I);
        client.tick();

        assertSame(StarSkill.GUNGNIR, ClientSkills.selected(ModSkills.STELLAR_REMOTE));
        List<class_1113> played = client.method_1483().played();
        // The newest played sound is the selection sound, at pitch 0.95 and volume 0.8.
        class_1113 sound = played.get(played.size() - 1);
        assertEquals("shooting_star_demo:staff_select", sound.id().toString());
        assertEquals(0.95F, sound.pitch(), 1e-6F);
        assertEquals(0.8F, sound.volume(), 1e-6F);
        class_2561 bar = client.field_1705.overlayMessage();
        // The title comes after a star mark and is coloured 0xFF5A1F.
        assertEquals("✦ SS-03 · Gungnir", bar.getString());
        assertEquals(0xFF5A1F, bar.method_10866().color);
    }

    @Test
    void aPressWithoutTheRemoteOrUnderAScreenIsDroppedNotKeptForLater() {
        // K first selects The Shooting Star, so any later selection would show in the final check.
        tap(client, GLFW.GLFW_KEY_K);
        client.tick();
        player.setStackInHand(class_1268.field_5808, class_1799.field_8037);
        client.tick();
        // U is pressed once with an empty hand and once under a screen; each press must be
        // dropped, so giving the remote back or closing the screen must not apply it late.
        tap(client, GLFW.GLFW_KEY_U);
        client.tick();
        player.setStackInHand(class_1268.field_5808, new class_1799(ModItems.STELLAR_REMOTE));
        client.tick();
        client.method_1507(new class_437(class_2561.method_43470("Inventory")) {
        });
        tap(client, GLFW.GLFW_KEY_U);
        client.tick();
        client.method_1507(null);
        client.tick();

        // Still The Shooting Star: neither U press selected Seven Stars.
        assertSame(StarSkill.THE_SHOOTING_STAR, ClientSkills.selected(ModSkills.STELLAR_REMOTE));
    }
}
