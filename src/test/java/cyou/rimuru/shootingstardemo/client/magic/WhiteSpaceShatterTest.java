package cyou.rimuru.shootingstardemo.client.magic;

import static cyou.rimuru.shootingstardemo.client.magic.WhiteSpaceHost.client;
import static cyou.rimuru.shootingstardemo.client.magic.WhiteSpaceHost.open;
import static cyou.rimuru.shootingstardemo.client.magic.WhiteSpaceHost.played;
import static cyou.rimuru.shootingstardemo.client.magic.WhiteSpaceHost.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.shootingstardemo.client.ClientFixture;
import cyou.rimuru.shootingstardemo.registry.ModDamageTypes;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Path;

import net.minecraft.class_276;
import net.minecraft.class_332;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/** The shatter draws on the GL context: run under a display (xvfb-run -a). */
class WhiteSpaceShatterTest {
	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		WhiteSpaceHost.start(dir, () -> { });
	}

	@Test
	void damageCapturesTheFrameAndTheSpaceShattersOverItBeforeClosing() {
		class_276 main = client.method_1522();
		open();
		long shatters = played("ws_shatter");
		WhiteSpaceHost.player.method_5643(ModDamageTypes.source(WhiteSpaceHost.server.overworld(),
				ModDamageTypes.SHOOTING_STAR, null), 2f);
		tick(1);
		assertEquals("SHATTER", WhiteSpace.state());
		assertEquals(shatters + 1, played("ws_shatter"));

		// Each frame of the shatter, GuiMixin has the frame copied before the HUD draws: the pieces show the world as
		// it is drawn that frame, not as it was when the space broke.
		frame(main, 1f, 0f);
		assertEquals(255, mirrorCentre(main) & 0xFF, "the mirror holds the red frame");
		tick(6);
		ByteBuffer frame = frame(main, 0f, 1f);
		assertEquals(255, mirrorCentre(main) >> 16 & 0xFF, "the mirror holds the blue frame");
		for (int i = 0; i < frame.capacity(); i += 4) {
			assertTrue((frame.get(i) & 0xFF) - (frame.get(i + 1) & 0xFF) <= 80, "no piece shows the red frame");
		}

		tick(WhiteSpace.SHATTER_TICKS);
		assertEquals("CLOSED", WhiteSpace.state());
	}

	/** One frame as the host draws it: the world in one colour, then GuiMixin's call and the HUD. */
	private static ByteBuffer frame(class_276 main, float red, float blue) {
		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, main.field_1476);
		GL11.glClearColor(red, 0f, blue, 1f);
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
		WhiteSpace.beforeHud();
		client.field_1705.method_1753(new class_332(client.method_22683().method_4486(),
				client.method_22683().method_4502()), 0.5f);
		return ClientFixture.pixels(main);
	}

	/** The mirror's centre pixel, red in the low byte. */
	private static int mirrorCentre(class_276 main) {
		ByteBuffer copy = BufferUtils.createByteBuffer(main.field_1482 * main.field_1481 * 4);
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, client.method_1531().texture(WhiteSpaceMirror.ID).method_4624());
		GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, copy);
		return copy.order(ByteOrder.LITTLE_ENDIAN).getInt(copy.capacity() / 2);
	}
}
