/*
 * Drives the White Space menu through WhiteSpaceHost. It opens the menu with the key, aims by
 * turning the player onto a target's rotation, then clicks, presses keys, scrolls and releases. It
 * checks the menu state, the counted sounds, the rendered text, the saved config files and the
 * cast payload the server receives. Setup adds a second skill set and magic item between the mod's
 * main entrypoints and the client start, which gives the menu another page. All tests share one
 * client, server and player. Sound counts build up across tests, so each check compares against a
 * count taken just before its action.
 */
package cyou.rimuru.shootingstardemo.client.magic;

import static cyou.rimuru.shootingstardemo.client.ClientFixture.key;
import static cyou.rimuru.shootingstardemo.client.ClientFixture.texts;
import static cyou.rimuru.shootingstardemo.client.ClientFixture.use;
import static cyou.rimuru.shootingstardemo.client.magic.WhiteSpaceHost.client;
import static cyou.rimuru.shootingstardemo.client.magic.WhiteSpaceHost.frame;
import static cyou.rimuru.shootingstardemo.client.magic.WhiteSpaceHost.game;
import static cyou.rimuru.shootingstardemo.client.magic.WhiteSpaceHost.look;
import static cyou.rimuru.shootingstardemo.client.magic.WhiteSpaceHost.open;
import static cyou.rimuru.shootingstardemo.client.magic.WhiteSpaceHost.played;
import static cyou.rimuru.shootingstardemo.client.magic.WhiteSpaceHost.tick;
import static cyou.rimuru.shootingstardemo.client.magic.WhiteSpaceHost.turn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.shootingstardemo.client.cinematic.CutsceneDirector;
import cyou.rimuru.shootingstardemo.magic.MagicItem;
import cyou.rimuru.shootingstardemo.magic.Skill;
import cyou.rimuru.shootingstardemo.magic.SkillSet;
import cyou.rimuru.shootingstardemo.net.CastSkillPayload;
import cyou.rimuru.shootingstardemo.registry.ModSkills;
import cyou.rimuru.shootingstardemo.star.StarSkill;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3244;
import net.minecraft.class_7923;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** White Space on the stand-in client, driven where the input mixins would drive it. */
class WhiteSpaceTest {
	/** A second magic item's skill, so the menu has another page. */
	enum Relic implements Skill {
		/**
		 * A single-constant skill that exists only to fill the extra page.
		 */
		LANTERN;

		/**
		 * The title is the text the page test looks for in the frame, and the colour matches the
		 * one given to SkillSet.register.
		 */
		public String id() { return "lantern"; }
		public String tier() { return "Relics"; }
		public String title() { return "Lantern of Vega"; }
		public int color() { return 0x88CCFF; }
		public int cooldown() { return 100; }
		public int duration() { return 0; }
		public int defaultKey() { return 0; }
	}

	@TempDir
	static Path dir;
	/**
	 * Kept so the page test can compare WhiteSpace.openSet() against this exact set.
	 */
	static SkillSet relics;

	@BeforeAll
	static void start() throws Exception {
		WhiteSpaceHost.start(dir, () -> {
			// Registered inside the others hook, so it runs after the mod's main entrypoints and
			// before the client starts, as another mod's would.
			relics = SkillSet.register(new class_2960("shooting_star_demo", "relics"), 0x88CCFF,
					new Relic[] { Relic.LANTERN }, (p, s, t) -> false);
			// Registers an item holding the relics set; this is what makes "item:relics" appear in
			// the menu.
			class_2378.method_10230(class_7923.field_41178, new class_2960("shooting_star_demo", "relic"),
					new MagicItem(relics, new class_1792.class_1793()));
		});
	}

	@AfterEach
	void close() {
		// Closes the space after each test so the next one starts from CLOSED.
		WhiteSpace.clear();
		// Undoes the testListRoom(150) that some tests set, so later tests don't inherit the
		// shortened list.
		WhiteSpace.testListRoom(Float.NaN);
	}

	@Test
	void theMenuKeyOpensTheSpaceAndEscapeOrTheMenuKeyLeaves() {
		// W is held and field_1842 is set true before opening; the test then expects the key
		// released, field_1842 false while open, and field_1842 true again after closing.
		key(client, GLFW.GLFW_KEY_W, true);
		client.field_1690.field_1842 = true;
		long warps = played("ws_warp_in");
		open();
		assertFalse(client.field_1690.keyForward.method_1434(), "keys are released");
		assertFalse(client.field_1690.field_1842, "the HUD shows the space");
		assertEquals(warps + 1, played("ws_warp_in"));
		assertTrue(texts(frame()).containsAll(List.of("SS-01 \u00b7 Railgun", "SS-03 \u00b7 Gungnir")));
		// Hovering and then ticking once leaves a hover on this visit; the second visit must still
		// play its own hover sound.
		look("item:stellar_remote");
		tick(1);

		// Escape starts WARP_OUT, and the space only reaches CLOSED after WARP_OUT_TICKS ticks.
		WhiteSpace.key(GLFW.GLFW_KEY_ESCAPE, 0, 0);
		assertEquals("WARP_OUT", WhiteSpace.state());
		tick(WhiteSpace.WARP_OUT_TICKS);
		assertEquals("CLOSED", WhiteSpace.state());
		assertTrue(client.field_1690.field_1842, "the hidden HUD is restored");
		// Releases W so the held key doesn't leak into other tests.
		key(client, GLFW.GLFW_KEY_W, false);

		open();
		long hovers = played("ws_hover");
		look("item:stellar_remote");
		tick(1);
		assertEquals(hovers + 1, played("ws_hover"), "a new visit hovers with sound from its start");
		// Pressing the menu key while the space is open also starts the warp out.
		WhiteSpace.key(GLFW.GLFW_KEY_H, 0, 0);
		assertEquals("WARP_OUT", WhiteSpace.state());
	}

	@Test
	void aimingAtASkillAndClickingChoosesIt_aLockedOneIsRefusedWithItsCard() {
		open();
		look("skill:meridian");
		long denials = played("ws_deny");
		// A locked skill is not chosen. The click opens its card and plays the deny sound, and the
		// card text appears after INFO_OPEN_TICKS.
		WhiteSpace.click(0, 0);
		assertEquals(LockedSkill.MERIDIAN, WhiteSpace.info());
		assertEquals(denials + 1, played("ws_deny"));
		tick(WhiteSpace.INFO_OPEN_TICKS);
		assertTrue(texts(frame()).contains("Locked until the 40,000 milestone."));
		WhiteSpace.key(GLFW.GLFW_KEY_ESCAPE, 0, 0);
		tick(WhiteSpace.INFO_CLOSE_TICKS);

		look("skill:gungnir");
		// Choosing an unlocked skill selects it and starts the warp out within 4 ticks.
		WhiteSpace.click(0, 0);
		assertEquals(StarSkill.GUNGNIR, ClientSkills.selected(ModSkills.STELLAR_REMOTE));
		tick(4);
		assertEquals("WARP_OUT", WhiteSpace.state());

		// With a list too short to show it, the next visit scrolls to the chosen skill.
		tick(WhiteSpace.WARP_OUT_TICKS);
		// Shrinking the list room pushes gungnir out of view, so opening again must scroll to it
		// (listScroll above 0) and still let it be hovered.
		WhiteSpace.testListRoom(150);
		open();
		assertTrue(WhiteSpace.listScroll() > 0);
		look("skill:gungnir");
	}

	@Test
	void slidersTuneTheSkill_releaseSaves_arrowsAndWheelStep_theNextCastSendsIt() throws Exception {
		// Uses whichever skill is currently selected, since earlier tests in the shared client may
		// have changed the selection.
		Skill skill = ClientSkills.selected(ModSkills.STELLAR_REMOTE);
		String id = "power:" + skill.id();
		open();
		turn(WhiteSpace.aimSlider(id, 0.1f));
		assertEquals(id, WhiteSpace.hovered());
		// Clicking the slider at 0.1 sets the power to power().at(0.1f); turning to 0.9 while the
		// button is held drags it along.
		WhiteSpace.click(0, 0);
		assertEquals(skill.power().at(0.1f), SkillTuning.power(skill));
		turn(WhiteSpace.aimSlider(id, 0.9f));
		float dragged = SkillTuning.power(skill);
		assertEquals(skill.power().at(0.9f), dragged, "the held slider follows the aim");
		// Releasing the button writes the value under the key stellar_remote.<id>.power.
		WhiteSpace.release(0);
		Path file = game.resolve("config/shooting_star_demo_skills.properties");
		assertTrue(Files.readString(file).contains("stellar_remote." + skill.id() + ".power=" + dragged));

		// LEFT and scroll(-1) each apply step(value, -1) to the previous result, and the file
		// follows each change.
		WhiteSpace.key(GLFW.GLFW_KEY_LEFT, 0, 0);
		float stepped = skill.power().step(dragged, -1);
		assertEquals(stepped, SkillTuning.power(skill));
		WhiteSpace.scroll(-1);
		float wheeled = skill.power().step(stepped, -1);
		assertEquals(wheeled, SkillTuning.power(skill));
		assertTrue(Files.readString(file).contains(".power=" + wheeled));

		WhiteSpace.key(GLFW.GLFW_KEY_ESCAPE, 0, 0);
		tick(WhiteSpace.WARP_OUT_TICKS);
		// After closing, the use action sends a cast; the last payload the server got must carry
		// this skill's index and the wheeled power.
		use(client);
		List<class_3244.Payload> sent = WhiteSpaceHost.player.field_13987.takeIncoming();
		CastSkillPayload cast = CastSkillPayload.TYPE.read(sent.get(sent.size() - 1).bytes());
		assertEquals(SkillSet.indexOf(skill), cast.skill());
		assertEquals(wheeled, cast.power());
	}

	@Test
	void setKeyThenAKeyRebindsTheSkill_deleteUnbinds_escapeCancels() throws Exception {
		open();
		look("skill:gungnir");
		// Button 1 opens the skill's card instead of choosing it.
		WhiteSpace.click(1, 0);
		assertEquals(StarSkill.GUNGNIR, WhiteSpace.info());
		tick(WhiteSpace.INFO_OPEN_TICKS);
		look("info:setkey");
		WhiteSpace.click(0, 0);
		assertEquals(StarSkill.GUNGNIR, WhiteSpace.binding());
		// While binding, the next key becomes the skill's key and is saved to options.txt under
		// the skill's key name.
		WhiteSpace.key(GLFW.GLFW_KEY_G, 0, 0);
		assertNull(WhiteSpace.binding());
		assertEquals("key.keyboard.g", SkillKeys.of(StarSkill.GUNGNIR).method_1428());
		assertTrue(Files.readString(game.resolve("options.txt"))
				.contains("key_key.shooting_star_demo.stellar_remote.gungnir:key.keyboard.g"));

		// Still aimed at setkey, so this click starts binding again; escape then cancels only the
		// binding and keeps both the card and key g.
		WhiteSpace.click(0, 0);
		WhiteSpace.key(GLFW.GLFW_KEY_ESCAPE, 0, 0);
		assertNull(WhiteSpace.binding());
		assertEquals(StarSkill.GUNGNIR, WhiteSpace.info(), "escape ends the binding, not the card");
		assertEquals("key.keyboard.g", SkillKeys.of(StarSkill.GUNGNIR).method_1428());

		WhiteSpace.click(0, 0);
		// Delete during binding unbinds, so method_1415 reports true.
		WhiteSpace.key(GLFW.GLFW_KEY_DELETE, 0, 0);
		assertTrue(SkillKeys.of(StarSkill.GUNGNIR).method_1415());
	}

	@Test
	void anItemOpensItsPage_rightClickShowsItsCard_wheelAndPageKeysScrollToTheEnds() {
		open();
		look("item:relics");
		long opens = played("ws_open");
		// Clicking an item opens its page and plays the open sound; after 8 ticks the page shows
		// the relic's title.
		WhiteSpace.click(0, 0);
		assertEquals(relics, WhiteSpace.openSet());
		assertEquals(opens + 1, played("ws_open"));
		tick(8);
		assertTrue(texts(frame()).contains("Lantern of Vega"));
		WhiteSpace.click(1, 0);
		tick(WhiteSpace.INFO_OPEN_TICKS);
		// aim("info") is non-null while a card is open and null once it has closed.
		assertNotNull(WhiteSpace.aim("info"));
		assertTrue(texts(frame()).contains("\u2726 Lantern of Vega"));
		WhiteSpace.key(GLFW.GLFW_KEY_ESCAPE, 0, 0);
		tick(WhiteSpace.INFO_CLOSE_TICKS);
		assertNull(WhiteSpace.aim("info"));

		look("item:stellar_remote");
		WhiteSpace.click(0, 0);
		// The shortened list room gives the remote's page a positive maxScroll to scroll through.
		WhiteSpace.testListRoom(150);
		tick(8);
		frame();
		float max = WhiteSpace.maxScroll();
		assertTrue(max > 0);
		// A negative wheel step scrolls down the list.
		WhiteSpace.scroll(-1);
		tick(10);
		assertTrue(WhiteSpace.listScroll() > 0);
		// Eight page-downs are enough to clamp at maxScroll, and a further DOWN at the end plays
		// no hover tick; eight page-ups return to 0.
		for (int i = 0; i < 8; i++) WhiteSpace.key(GLFW.GLFW_KEY_PAGE_DOWN, 0, 0);
		tick(20);
		assertEquals(max, WhiteSpace.listScroll());
		long ticks = played("ws_hover");
		WhiteSpace.key(GLFW.GLFW_KEY_DOWN, 0, 0);
		assertEquals(ticks, played("ws_hover"), "no tick at the end");
		for (int i = 0; i < 8; i++) WhiteSpace.key(GLFW.GLFW_KEY_PAGE_UP, 0, 0);
		tick(20);
		assertEquals(0, WhiteSpace.listScroll());
	}

	@Test
	void theSwitchTogglesCutscenesAndSavesIt() throws Exception {
		// Toggles relative to the current value, because earlier tests may have left it either
		// way.
		boolean was = CutsceneDirector.enabled();
		open();
		look("switch:cutscenes");
		WhiteSpace.click(0, 0);
		assertEquals(!was, CutsceneDirector.enabled());
		assertTrue(Files.readString(game.resolve("config/shooting_star_demo.properties"))
				.contains("cutscenes=" + !was));
	}
}
