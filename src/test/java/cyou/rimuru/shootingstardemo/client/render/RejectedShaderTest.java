package cyou.rimuru.shootingstardemo.client.render;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.shootingstardemo.client.ClientFixture;

import java.nio.file.Path;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;

/** A driver that rejects a program ends the warm-up on the GPU-incompatible screen. */
class RejectedShaderTest {
    @TempDir
    static Path game;

    @Test
    void rejectedProgramLeadsToADeadEndThatNamesCardVersionAndProgram() {
        // a source of the composite, the last program warmed, that no driver compiles
        Thread.currentThread().setContextClassLoader(ClientFixture.serving("/screen.fsh",
                "#version 330 core\nout vec4 c;\nvoid main() { c = missing; }\n"));
        class_310 client = ClientFixture.start(game);
        for (int frame = 0; frame < 60 && client.field_1755 instanceof ShaderWarmupScreen; frame++) {
            client.render(0);
            client.tick();
        }

        var screen = assertInstanceOf(GpuIncompatibleScreen.class, client.field_1755);
        String text = String.join(" ", ClientFixture.texts(client.render(0)));
        for (String part : new String[]{GL11.glGetString(GL11.GL_RENDERER), GL11.glGetString(GL11.GL_VERSION), "screen"}) {
            assertTrue(text.contains(part), () -> part + " not in: " + text);
        }
        assertFalse(text.contains("star_gun"), text);

        long window = client.method_22683().method_4490();
        client.field_1774.tap(GLFW.GLFW_KEY_ESCAPE);
        client.tick();
        assertSame(screen, client.field_1755);
        assertTrue(client.running());
        // The quit button, 150 x 20 GUI units centred 44 units above the bottom; the window is at 2 pixels per unit.
        client.field_1729.onCursorPos(window, screen.field_22789, (screen.field_22790 - 34) * 2);
        client.field_1729.method_1601(window, GLFW.GLFW_MOUSE_BUTTON_LEFT, 1, 0);
        assertFalse(client.running());
    }
}
