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
import java.nio.file.Path;

import net.minecraft.class_276;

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

		// The world drew red; the HUD is about to draw, where GuiMixin has the frame copied.
		world(main, 1f, 0f);
		WhiteSpace.beforeHud();
		ByteBuffer copy = BufferUtils.createByteBuffer(main.field_1482 * main.field_1481 * 4);
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, client.method_1531().texture(WhiteSpaceMirror.ID).method_4624());
		GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, copy);
		assertEquals(255, copy.get(copy.capacity() / 2) & 0xFF, "the mirror holds the red frame");

		// Later frames show a changed world, but the flying pieces still show the red frame they broke from.
		tick(6);
		world(main, 0f, 1f);
		client.render(0.5f);
		ByteBuffer frame = ClientFixture.pixels(main);
		int mirrored = 0;
		for (int i = 0; i < frame.capacity(); i += 4) {
			if ((frame.get(i) & 0xFF) - (frame.get(i + 1) & 0xFF) > 80) mirrored++;
		}
		assertTrue(mirrored > main.field_1482 * main.field_1481 / 20, "pieces of the captured frame: " + mirrored);

		tick(WhiteSpace.SHATTER_TICKS);
		assertEquals("CLOSED", WhiteSpace.state());
	}

	/** The world's frame, one colour. */
	private static void world(class_276 main, float red, float blue) {
		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, main.field_1476);
		GL11.glClearColor(red, 0f, blue, 1f);
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
	}
}
