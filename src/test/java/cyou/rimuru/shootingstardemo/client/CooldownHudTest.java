/*
 * Checks the cooldown card the client draws beside the hotbar for the selected skill: its place,
 * grey tint, partial shade and seconds label while a cooldown runs, its return to full colour once
 * ready, how short cooldown tables are read, and when it hides or moves aside. All tests share one
 * client and player set up in join, with The Shooting Star selected by K. The last test puts back
 * the options and off-hand item it changes, so the shared client keeps its default layout.
 */
package cyou.rimuru.shootingstardemo.client;

import static cyou.rimuru.shootingstardemo.client.ClientFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import cyou.rimuru.shootingstardemo.HostFixture;
import cyou.rimuru.shootingstardemo.client.magic.ClientSkills;
import cyou.rimuru.shootingstardemo.net.CooldownPayload;
import cyou.rimuru.shootingstardemo.registry.ModItems;
import cyou.rimuru.shootingstardemo.star.StarSkill;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_4061;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class CooldownHudTest {
    /**
     * The card's art is found among a frame's texture draws by this id; a frame without it drew no
     * card.
     */
    private static final String ART = "shooting_star_demo:textures/gui/sprites/skill/stellar_remote/the_shooting_star.png";

    @TempDir
    static Path dir;
    static class_310 client;
    static class_3222 player;

    /**
     * Selects The Shooting Star with K, then ticks ten more times so the selection flash no longer
     * changes the card's colour in the checks below.
     */
    @BeforeAll
    static void join() {
        client = start(dir);
        player = ClientFixture.join(client, HostFixture.server());
        tap(client, GLFW.GLFW_KEY_K);
        client.tick(); // selected
        for (int i = 0; i < 10; i++) client.tick(); // the selection flash has faded
    }

    /**
     * Returns null when the card is not drawn, which the hiding test relies on.
     */
    private static class_332.Texture art(class_332 frame) {
        return frame.draws(class_332.Texture.class).stream().filter(t -> t.texture().toString().equals(ART))
                .findFirst().orElse(null);
    }

    @Test
    void theServersCooldownCountsDownOnTheCardGreyWithItsFillAndSeconds() {
        // 600 of 1200 ticks left for The Shooting Star; the tick that receives it also counts one
        // down, giving 599.
        ServerPlayNetworking.send(player, new CooldownPayload(new int[] {600, 0, 0}, new int[] {1200, 1200, 1200}));
        client.tick();
        assertEquals(599, ClientSkills.remaining(StarSkill.THE_SHOOTING_STAR));

        class_332 frame = client.render(0);
        // The card sits right of the hotbar: x = 427 / 2 + 99, one pixel above the bottom (240 - 34 - 1).
        class_332.Texture art = art(frame);
        assertEquals(313, art.x());
        assertEquals(206, art.y());
        // While cooling down, the art is tinted grey rather than drawn at full white, which it
        // goes back to once ready.
        assertArrayEquals(new float[] {0.47843137F, 0.45490196F, 0.5019608F, 1}, art.color());
        // 599 of 1200 ticks shade 16 of the 32 rows, topped by a line in the skill's colour.
        assertTrue(frame.draws(class_332.Fill.class).stream().anyMatch(f -> f.x1() == 313 && f.y1() == 222
                && f.x2() == 377 && f.y2() == 238 && f.color() == 0x9A05020A));
        // Worked: 599 / 1200 of 32 rows is about 15.97, which comes to 16, so the shade runs from
        // y 222 to 238 and the coloured line is its top row, 222 to 223.
        assertTrue(frame.draws(class_332.Fill.class).stream().anyMatch(f -> f.y1() == 222 && f.y2() == 223
                && f.color() == 0xC0FF3348));
        // 599 ticks are about 29.95 seconds at 20 ticks each, shown as "30s", next to the skill's
        // title and its key K.
        List<String> texts = frame.draws(class_332.Text.class).stream().map(class_332.Text::text).toList();
        assertTrue(texts.containsAll(List.of("30s", "SS-01 · Railgun", "K")), texts.toString());

        // Running out the 599 remaining ticks makes the skill ready: the art is white again and no
        // seconds label is left.
        for (int i = 0; i < 599; i++) client.tick();
        frame = client.render(0);
        assertArrayEquals(new float[] {1, 1, 1, 1}, art(frame).color());
        assertTrue(frame.draws(class_332.Text.class).stream().noneMatch(t -> t.text().endsWith("s")
                && Character.isDigit(t.text().charAt(0))));
    }

    @Test
    void cooldownTablesFillMissingTotalsAndLeaveSkillsPastTheirEndReady() {
        // Both arrays are shorter than the skill count: Seven Stars, with no remaining entry,
        // reads zero left, and its missing total falls back to the skill's own cooldown; the two
        // skills with time left, one with a zero total and one with none, read 1 from recharging.
        ClientSkills.apply(new CooldownPayload(new int[] {100, 50}, new int[] {0}));
        assertEquals(1F, ClientSkills.recharging(StarSkill.THE_SHOOTING_STAR));
        assertEquals(1F, ClientSkills.recharging(StarSkill.GUNGNIR));
        assertEquals(0, ClientSkills.remaining(StarSkill.SEVEN_STARS));
        assertEquals(StarSkill.SEVEN_STARS.cooldown(), ClientSkills.rechargeTicks(StarSkill.SEVEN_STARS));
        ClientSkills.tick();
        // One tick takes Gungnir from 50 down to 49.
        assertEquals(49, ClientSkills.remaining(StarSkill.GUNGNIR));
        // Empty arrays leave every skill at zero remaining, so other tests start from a clean
        // table.
        ClientSkills.apply(new CooldownPayload(new int[0], new int[0]));
    }

    @Test
    void theCardHidesInF1AndInSpectatorAndStepsAsideForTheOffHandSlotAndTheHotbarIndicator() {
        // Tapping F1 hides the card and tapping it again shows it; spectator mode hides it as
        // well.
        tap(client, GLFW.GLFW_KEY_F1);
        assertNull(art(client.render(0)));
        tap(client, GLFW.GLFW_KEY_F1);
        player.setGameMode(class_1657.GameMode.SPECTATOR);
        client.tick();
        assertNull(art(client.render(0)));
        player.setGameMode(class_1657.GameMode.SURVIVAL);
        // With an item in the off hand and the options changed below, the card moves right of its
        // usual x 313: 22 pixels after the first option change, 29 after the second.
        player.setStackInHand(class_1268.field_5810, new class_1799(ModItems.STAR_CORE));
        client.tick();
        client.field_1690.method_42565().method_41748(class_4061.field_18153);
        assertEquals(313 + 22, art(client.render(0)).x());
        client.field_1690.method_42552().method_41748(class_1306.field_6182);
        assertEquals(313 + 29, art(client.render(0)).x());
        // Both options and the off hand are put back so the shared client keeps its default layout
        // for other tests.
        client.field_1690.method_42552().method_41748(class_1306.field_6183);
        client.field_1690.method_42565().method_41748(class_4061.field_18152);
        player.setStackInHand(class_1268.field_5810, class_1799.field_8037);
    }
}
