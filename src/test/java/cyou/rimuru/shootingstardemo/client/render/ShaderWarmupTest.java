/*
 * Starts a client, then renders and ticks up to 60 frames while ShaderWarmupScreen shows,
 * collecting its "n / 10" progress lines. It checks that no program broke, that the last line is
 * 10 / 10, and that class_442 takes over and stays.
 */
package cyou.rimuru.shootingstardemo.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.shootingstardemo.client.ClientFixture;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_442;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** On Mesa the title screen runs the shader warm-up once, then stays. */
class ShaderWarmupTest {
    @TempDir
    static Path game;

    @Test
    void titleScreenWarmsEveryProgramShowingProgressThenStays() {
        class_310 client = ClientFixture.start(game);
        assertInstanceOf(ShaderWarmupScreen.class, client.field_1755);

        List<String> progress = new ArrayList<>();
        // The 60-frame cap ends the loop even if the warm-up never finishes.
        for (int frame = 0; frame < 60 && client.field_1755 instanceof ShaderWarmupScreen; frame++) {
            ClientFixture.texts(client.render(0)).stream().filter(text -> text.contains(" / ")).forEach(progress::add);
            client.tick();
        }

        assertEquals(List.of(), ShaderWarmup.broken());
        // Each line is a count out of 10, optionally followed by a separator and a lowercase
        // program name.
        assertTrue(progress.stream().allMatch(line -> line.matches("\\d+ / 10(  ·  [a-z_]+)?")), progress::toString);
        assertEquals("10 / 10", progress.get(progress.size() - 1));
        assertInstanceOf(class_442.class, client.field_1755);
        client.tick();
        // Even after method_1507(null), class_442 remains, so the warm-up doesn't come back.
        client.method_1507(null);
        assertInstanceOf(class_442.class, client.field_1755);
    }
}
