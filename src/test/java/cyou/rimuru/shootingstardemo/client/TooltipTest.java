package cyou.rimuru.shootingstardemo.client;

import static org.junit.jupiter.api.Assertions.*;

import cyou.rimuru.shootingstardemo.HostFixture;
import cyou.rimuru.shootingstardemo.client.magic.SkillKeys;
import cyou.rimuru.shootingstardemo.registry.ModItems;
import cyou.rimuru.shootingstardemo.star.StarSkill;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class TooltipTest {
    @TempDir
    static Path dir;
    static class_310 client;

    @BeforeAll
    static void join() {
        client = ClientFixture.start(dir);
        ClientFixture.join(client, HostFixture.server());
    }

    /**
     * Builds a fresh remote stack and reads its basic tooltip for the client's player as plain
     * strings.
     */
    private static List<String> tooltip() {
        return new class_1799(ModItems.STELLAR_REMOTE).method_7950(client.field_1724, class_1836.BASIC).stream()
                .map(class_2561::getString).toList();
    }

    @Test
    void theTooltipShowsTheLoreEachSkillWithItsKeyAndTheMenuKey() {
        // The empty strings are the blank lines around the skill list.
        assertEquals(List.of("Stellar Remote", "Point it at the ground. The sky does the rest.", "",
                "[K] The Shooting Star: SS-01 · Railgun",
                "[I] The Shooting Star: SS-03 · Gungnir",
                "[U] The Shooting Star: SS-04 · Seven Stars", "",
                "Press H to open the skill menu"), tooltip());
    }

    @Test
    void rebindingShortensLongKeyNamesBlanksAnUnboundKeyAndSavesTheOptions() throws Exception {
        // Left shift, mouse button index 3 and the unbound key cover three label cases: a long key
        // name shortened, a mouse button and no key at all.
        SkillKeys.rebind(StarSkill.THE_SHOOTING_STAR, class_3675.class_307.field_1668.method_1447(GLFW.GLFW_KEY_LEFT_SHIFT));
        SkillKeys.rebind(StarSkill.GUNGNIR, class_3675.class_307.field_1672.method_1447(3));
        SkillKeys.rebind(StarSkill.SEVEN_STARS, class_3675.field_16237);

        // Left shift shortens to LS, mouse index 3 shows as M4, and an unbound key replaces the
        // whole bracket with six spaces.
        assertEquals(List.of("[LS] The Shooting Star: SS-01 · Railgun", "[M4] The Shooting Star: SS-03 · Gungnir",
                "      The Shooting Star: SS-04 · Seven Stars"), tooltip().subList(3, 6));
        // Rebinding writes options.txt at once; mouse index 3 is saved as key.mouse.4, which is
        // why its label reads M4.
        assertTrue(Files.readAllLines(dir.resolve("options.txt")).containsAll(List.of(
                "key_key.shooting_star_demo.stellar_remote.the_shooting_star:key.keyboard.left.shift",
                "key_key.shooting_star_demo.stellar_remote.gungnir:key.mouse.4",
                "key_key.shooting_star_demo.stellar_remote.seven_stars:key.keyboard.unknown")));

        SkillKeys.rebind(StarSkill.THE_SHOOTING_STAR, class_3675.class_307.field_1668.method_1447(GLFW.GLFW_KEY_K));
        SkillKeys.rebind(StarSkill.GUNGNIR, class_3675.class_307.field_1668.method_1447(GLFW.GLFW_KEY_I));
        SkillKeys.rebind(StarSkill.SEVEN_STARS, class_3675.class_307.field_1668.method_1447(GLFW.GLFW_KEY_U));
    }
}
