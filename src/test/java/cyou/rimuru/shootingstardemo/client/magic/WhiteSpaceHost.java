package cyou.rimuru.shootingstardemo.client.magic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cyou.rimuru.shootingstardemo.HostFixture;
import cyou.rimuru.shootingstardemo.client.ClientFixture;

import java.nio.file.Path;

import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_746;
import net.minecraft.server.MinecraftServer;

import org.lwjgl.glfw.GLFW;

/** The game as White Space meets it: a client joined to a server, holding the Stellar Remote. */
final class WhiteSpaceHost {
	static Path game;
	static class_310 client;
	static MinecraftServer server;
	static class_3222 player;

	private WhiteSpaceHost() {
	}

	/**
	 * Starts the game as the loader does: the "main" entrypoints (the mod's, then {@code others}, as another mod's
	 * would run), then the client with the "client" ones; then joins a server holding the remote.
	 */
	static void start(Path dir, Runnable others) {
		game = dir;
		HostFixture.start();
		others.run();
		client = ClientFixture.start(dir);
		server = HostFixture.server();
		player = ClientFixture.join(client, server);
		tick(1);
	}

	static void tick(int ticks) {
		for (int i = 0; i < ticks; i++) {
			server.tick();
			client.tick();
		}
	}

	static class_332 frame() {
		return client.render(1f);
	}

	/** The menu key, then time for the warp and the first page. */
	static void open() {
		client.field_1774.tap(GLFW.GLFW_KEY_H);
		tick(1);
		assertEquals("WARP_IN", WhiteSpace.state());
		tick(24);
		frame();
	}

	/** Turns the player onto a rotation with the mouse, as MouseTurnMixin limits it, and draws a frame. */
	static void turn(float[] to) {
		class_746 p = client.field_1724;
		double[] d = WhiteSpace.limitTurn((to[0] - p.method_36454()) / 0.15, (to[1] - p.method_36455()) / 0.15);
		p.method_5872(d[0], d[1]);
		frame();
	}

	static void look(String id) {
		turn(WhiteSpace.aim(id));
		assertEquals(id, WhiteSpace.hovered());
	}

	static long played(String sound) {
		return client.method_1483().played().stream()
				.filter(s -> s.id().method_12832().equals(sound)).count();
	}
}
