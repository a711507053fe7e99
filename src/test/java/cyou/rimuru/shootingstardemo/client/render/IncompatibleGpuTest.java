/*
 * Seeds GpuCheck.cached with a result for version "3.2.0" before the client starts, so startup
 * shows GpuIncompatibleScreen, whose rendered text must name the card and the reported version.
 */
package cyou.rimuru.shootingstardemo.client.render;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.shootingstardemo.client.ClientFixture;

import java.nio.file.Path;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A driver below OpenGL 3.3 gets the GPU-incompatible screen instead of the title screen. */
class IncompatibleGpuTest {
    @TempDir
    static Path game;

    @Test
    void belowOpenGl33TheTitleScreenGivesWayToTheIncompatibleScreen() {
        // Set before ClientFixture.start so the client uses this result rather than checking the
        // real driver.
        GpuCheck.cached = GpuCheck.check("Old Card", "3.2.0 Vendor 1.0");
        // The same check passes at 3.3.0, which places the threshold between the two versions.
        assertTrue(GpuCheck.check("New Card", "3.3.0 Vendor 1.0").compatible());
        class_310 client = ClientFixture.start(game);

        assertInstanceOf(GpuIncompatibleScreen.class, client.field_1755);
        String text = String.join(" ", ClientFixture.texts(client.render(0)));
        assertTrue(text.contains("Old Card") && text.contains("OpenGL 3.3 is required; the driver reports 3.2.0 Vendor 1.0"), text);
    }
}
