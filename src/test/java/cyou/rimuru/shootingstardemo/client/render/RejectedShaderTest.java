package cyou.rimuru.shootingstardemo.client.render;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.stream.Collectors;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;

/** Issue 8, job 2: a driver that rejects a program ends the warm-up on the GPU-incompatible screen. */
class RejectedShaderTest {
    @TempDir
    static Path game;

    /** Serves resources as usual, but a source of star_rays that no driver compiles. */
    static ClassLoader rejecting(String program) {
        return new ClassLoader(Thread.currentThread().getContextClassLoader()) {
            @Override
            public InputStream getResourceAsStream(String name) {
                return name.endsWith("/" + program + ".fsh")
                        ? new ByteArrayInputStream("#version 330 core\nout vec4 c;\nvoid main() { c = missing; }\n"
                                .getBytes(StandardCharsets.UTF_8))
                        : super.getResourceAsStream(name);
            }
        };
    }

    static String shown(class_332 g) {
        return g.draws(class_332.Text.class).stream().map(class_332.Text::text).collect(Collectors.joining(" "));
    }

    @Test
    void rejectedProgramLeadsToADeadEndThatNamesCardVersionAndProgram() {
        Thread.currentThread().setContextClassLoader(rejecting("star_rays"));
        FabricLoader.getInstance().setConfigDir(game);
        class_310 client = new class_310(game);
        for (int frame = 0; frame < 60 && client.field_1755 instanceof ShaderWarmupScreen; frame++) {
            client.render(0);
            client.tick();
        }

        var screen = assertInstanceOf(GpuIncompatibleScreen.class, client.field_1755);
        String text = shown(client.render(0));
        for (String part : new String[]{GL11.glGetString(GL11.GL_RENDERER), GL11.glGetString(GL11.GL_VERSION), "star_rays"}) {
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
