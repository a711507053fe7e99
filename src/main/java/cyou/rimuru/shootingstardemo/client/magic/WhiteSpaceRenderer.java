package cyou.rimuru.shootingstardemo.client.magic;

import cyou.rimuru.shootingstardemo.client.cinematic.CutsceneDirector;
import cyou.rimuru.shootingstardemo.magic.Power;
import cyou.rimuru.shootingstardemo.magic.Skill;
import cyou.rimuru.shootingstardemo.magic.SkillSet;
import cyou.rimuru.shootingstardemo.magic.Tuning;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4587;

import org.joml.Matrix3x2f;
import org.joml.Vector2f;
import org.joml.Vector3f;

/**
 * Lays out White Space's plates on the sphere, picks the one under the aim, and draws the whole
 * space: the warp, the item column, the page of skills with their sliders, the cutscene switch,
 * the info card, the reticle and the shatter.
 *
 * <p>Board positions are in plate units ({@link WhiteSpaceView#DEG}), x to the right and y up;
 * inside a plate, x runs right and y down. The list scrolls in plate units.
 */
@Environment(EnvType.CLIENT)
final class WhiteSpaceRenderer {
	/* Plate kinds. */
	private static final int ITEM = 0, FRAME = 1, ROW = 2, LOCKED = 3, SLIDER = 4, SWITCH = 5, CARD = 6, BUTTON = 7;

	private static final float ITEMS_X = -236f, ITEMS_Y = 96f, ITEM_STEP = 56f;
	private static final int ITEM_D = 44;
	private static final float LIST_TOP = 124f, ROOM = 300f;
	private static final int ROW_W = 320, ROW_H = 52, FRAME_H = 28;
	/** A slider plate, its spacing, and its rail inside the plate. */
	private static final int SLIDER_H = 16, SLIDER_STEP = 18, RAIL_X0 = 70, RAIL_X1 = 200;
	private static final int SLIDERS_TOP = 4, GAP = 10;
	private static final String[] SLIDERS = { "power:", "damage:", "speed:" };
	private static final float SWITCH_X = 230f, SWITCH_Y = 152f;
	private static final int SWITCH_W = 56, SWITCH_H = 22;
	private static final int CARD_W = 232, CARD_H = 150, BUTTON_W = 64, BUTTON_H = 18;
	/** How far the card and its buttons stand out toward the eye, in metres. */
	private static final float CARD_LIFT = 0.3f, BUTTON_LIFT = 0.02f;

	/** The room the skill list has, in plate units, for tests; NaN leaves the list its own. */
	static float roomOverride = Float.NaN;

	/** The pieces of the current shatter, made on its first frame, and the state time they belong to. */
	private static Shard[] shards;
	private static int shardsAt;

	private WhiteSpaceRenderer() {
	}

	/** Forget what the last visit left: its shatter and its list length. */
	static void reset() {
		shards = null;
		WhiteSpace.maxScroll = 0;
	}

	// ── queries ───────────────────────────────────────────────────────────────

	/** The id under the aim, or null. */
	static String pick(int w, int h, float partial) {
		WhiteSpaceView.Plate hit = hit(layout(partial), view(w, h, partial));
		return hit == null ? null : hit.id;
	}

	/** Where the aim lies along a slider's rail, 0…1; NaN when the slider is not in view. */
	static float sliderAt(String id, int w, int h, float partial) {
		return along(layout(partial), view(w, h, partial), id);
	}

	/** A slider's value as 0…1 along its rail. */
	static float sliderPosition(String id) {
		Skill skill = WhiteSpace.sliderSkill(id);
		return skill == null || skill.power() == null ? 0 : position(id, skill);
	}

	/** The inverse of {@link WhiteSpace#drag}: where the skill's value sits on the slider's rail. */
	private static float position(String id, Skill skill) {
		if (id.startsWith("power:")) return skill.power().position(SkillTuning.power(skill));
		if (id.startsWith("speed:")) return Tuning.SPEED.position(SkillTuning.speed(skill));
		return Tuning.damageStep(SkillTuning.damage(skill)) / (float) (Tuning.DAMAGE_STEPS.length - 1);
	}

	/** How many whole groups (a skill with its sliders) the list shows from {@code scroll}; at least 1. */
	static int pageGroups(float scroll) {
		float room = room(), top = 0;
		int n = 0;
		for (float height : groups()) {
			if (top >= scroll - 0.5f && top + height <= scroll + room + 0.5f) n++;
			top += height;
		}
		return Math.max(1, n);
	}

	/** The scroll {@code groups} group tops away from {@code from}, within the list; {@code from} itself at an end. */
	static float scrollTo(float from, int groups) {
		float[] heights = groups();
		if (heights.length == 0) return from;
		float[] tops = new float[heights.length];
		for (int i = 1; i < tops.length; i++) tops[i] = tops[i - 1] + heights[i - 1];
		int at = 0;
		for (int i = 0; i < tops.length; i++) if (tops[i] <= from + 0.5f) at = i;
		// Going up from inside a group, its own top is the first step.
		int to = at + groups + (groups < 0 && from > tops[at] + 0.5f ? 1 : 0);
		float max = maxScroll(heights);
		float target = class_3532.method_15363(to >= tops.length ? max : to < 0 ? 0 : tops[to], 0, max);
		return Math.abs(target - from) < 0.5f ? from : target;
	}

	/** The plate with this id as laid out now, or null. */
	static WhiteSpaceView.Plate plate(String id) {
		return find(layout(1f), id);
	}

	/** The board point to aim at for a plate id, or null. */
	static Vector3f target(String id) {
		WhiteSpaceView.Plate p = plate(id);
		return p == null ? null : new Vector3f(p.centre);
	}

	/** The board point to aim at for {@code along} 0…1 on a slider's rail, or null. */
	static Vector3f sliderPoint(String id, float along) {
		WhiteSpaceView.Plate p = plate(id);
		if (p == null || p.kind != SLIDER) return null;
		float x = RAIL_X0 + class_3532.method_15363(along, 0, 1) * (RAIL_X1 - RAIL_X0), y = p.h * 0.5f;
		// A plate is drawn as an affine likeness of its place on the board, exact only at its centre: move the
		// aim until the drawn rail point, not the board one, lies under it.
		float ax = x, ay = y;
		for (int i = 0; i < 4; i++) {
			float[] aim = WhiteSpaceView.aim(p.point(ax, ay));
			WhiteSpaceView view = new WhiteSpaceView(aim[0], aim[1], 100, 100);
			Vector2f at = view.project(p) ? p.local(50, 50) : null;
			if (at == null) break;
			ax += x - at.x;
			ay += y - at.y;
		}
		return p.point(ax, ay);
	}

	private static WhiteSpaceView view(float w, float h, float partial) {
		float[] v = WhiteSpace.view(partial);
		return new WhiteSpaceView(v[0], v[1], w, h);
	}

	/** The interactive plate under the screen centre that is drawn on top. */
	private static WhiteSpaceView.Plate hit(List<WhiteSpaceView.Plate> plates, WhiteSpaceView view) {
		WhiteSpaceView.Plate best = null;
		for (WhiteSpaceView.Plate p : plates) {
			if (!p.interactive || p.alpha < 0.5f || !view.project(p)) continue;
			if (!p.contains(p.local(view.width * 0.5f, view.height * 0.5f))) continue;
			// Drawing runs far to near by dist, so the nearest by dist is the one seen.
			if (best == null || p.dist < best.dist) best = p;
		}
		return best;
	}

	private static float along(List<WhiteSpaceView.Plate> plates, WhiteSpaceView view, String id) {
		WhiteSpaceView.Plate p = find(plates, id);
		if (p == null || p.kind != SLIDER || !view.project(p)) return Float.NaN;
		Vector2f at = p.local(view.width * 0.5f, view.height * 0.5f);
		if (at == null) return Float.NaN;
		return class_3532.method_15363((at.x - RAIL_X0) / (RAIL_X1 - RAIL_X0), 0, 1);
	}

	private static WhiteSpaceView.Plate find(List<WhiteSpaceView.Plate> plates, String id) {
		if (id == null) return null;
		for (WhiteSpaceView.Plate p : plates) if (p.id.equals(id)) return p;
		return null;
	}

	// ── layout ────────────────────────────────────────────────────────────────

	private static float room() {
		return roomOverride >= 0 ? roomOverride : ROOM;
	}

	/** Height of each group of the open page: a row, its sliders, and the gap after. */
	private static float[] groups() {
		if (!pageShown(WhiteSpace.open)) return new float[0];
		List<Skill> rows = LockedSkill.rows(WhiteSpace.set(WhiteSpace.open));
		float[] heights = new float[rows.size()];
		for (int i = 0; i < heights.length; i++) heights[i] = groupHeight(rows.get(i));
		return heights;
	}

	private static float groupHeight(Skill skill) {
		return ROW_H + (hasSliders(skill) ? SLIDERS_TOP + SLIDERS.length * SLIDER_STEP : 0) + GAP;
	}

	private static boolean hasSliders(Skill skill) {
		return !(skill instanceof LockedSkill) && skill.power() != null;
	}

	private static float maxScroll(float[] heights) {
		float content = 0;
		for (float height : heights) content += height;
		return Math.max(0, content - GAP - room());
	}

	private static boolean pageShown(int item) {
		return item >= 0 && item < WhiteSpace.ITEMS.size();
	}

	/** How much of the board shows: it appears late in the warp in and leaves early in the warp out. */
	private static float board(float now) {
		float since = now - WhiteSpace.stateAt;
		return switch (WhiteSpace.state) {
			case WARP_IN -> class_3532.method_15363((since - 5f) / 5f, 0, 1);
			case OPEN -> 1f;
			case WARP_OUT -> 1f - class_3532.method_15363(since / 3f, 0, 1);
			default -> 0f;
		};
	}

	private static float ease(float t) {
		t = class_3532.method_15363(t, 0, 1);
		return 1f - (1f - t) * (1f - t) * (1f - t);
	}

	/** Every plate of the space at this frame; also keeps {@link WhiteSpace#maxScroll} current. */
	private static List<WhiteSpaceView.Plate> layout(float partial) {
		float now = WhiteSpace.clock + partial;
		float board = board(now);
		List<WhiteSpaceView.Plate> out = new ArrayList<>();

		float[] heights = groups();
		WhiteSpace.maxScroll = maxScroll(heights);
		if (WhiteSpace.revealSelected && heights.length > 0) reveal(heights);

		for (int i = 0; i < WhiteSpace.ITEMS.size(); i++) {
			WhiteSpaceView.Plate p = plate("item:" + WhiteSpace.set(i).id.method_12832(), ITEMS_X,
					ITEMS_Y - i * ITEM_STEP, ITEM_D, ITEM_D, ITEM);
			p.round = true;
			p.index = i;
			p.alpha = board;
			p.interactive = true;
			press(p, partial, now);
			out.add(p);
		}

		WhiteSpaceView.Plate toggle = plate("switch:cutscenes", SWITCH_X, SWITCH_Y, SWITCH_W, SWITCH_H, SWITCH);
		toggle.alpha = board;
		toggle.interactive = true;
		press(toggle, partial, now);
		out.add(toggle);

		float scroll = class_3532.method_16439(partial, WhiteSpace.listScrollO, WhiteSpace.listScroll);
		if (pageShown(WhiteSpace.open) && now >= WhiteSpace.goldAt) {
			WhiteSpaceView.Plate frame = plate("frame", 0, LIST_TOP + FRAME_H * 0.5f + 6, ROW_W, FRAME_H, FRAME);
			frame.index = WhiteSpace.open;
			frame.alpha = board * class_3532.method_15363((now - WhiteSpace.goldAt) / 3f, 0, 1);
			frame.content = ease((now - WhiteSpace.goldAt) / 6f);
			out.add(frame);
			page(out, WhiteSpace.open, board, now - WhiteSpace.contentAt, scroll, true, partial, now);
		}
		int prev = WhiteSpace.prev;
		if (pageShown(prev) && prev != WhiteSpace.open && now - WhiteSpace.prevAt < 3f) {
			// The outgoing page fades where it stood, behind the new one, and takes no input.
			page(out, prev, board * (1f - (now - WhiteSpace.prevAt) / 3f), 10f, 0, false, partial, now);
		}

		if (WhiteSpace.info != null) card(out, WhiteSpace.info, true, board, partial, now);
		if (WhiteSpace.closing != null) card(out, WhiteSpace.closing, false, board, partial, now);
		return out;
	}

	private static WhiteSpaceView.Plate plate(String id, float x, float y, int w, int h, int kind) {
		WhiteSpaceView.Plate p = new WhiteSpaceView.Plate(id, WhiteSpaceView.onSphere(x, y, WhiteSpaceView.R), w, h);
		p.kind = kind;
		return p;
	}

	/** The first layout of a visit scrolls the list so the selected skill shows. */
	private static void reveal(float[] heights) {
		WhiteSpace.revealSelected = false;
		SkillSet set = WhiteSpace.set(WhiteSpace.open);
		Skill selected = ClientSkills.selected(set);
		List<Skill> rows = LockedSkill.rows(set);
		float top = 0;
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i) == selected) {
				if (top + heights[i] - GAP > room()) {
					float to = Math.min(top, WhiteSpace.maxScroll);
					WhiteSpace.listScrollTo = WhiteSpace.listScroll = WhiteSpace.listScrollO = to;
				}
				return;
			}
			top += heights[i];
		}
	}

	/** The rows and sliders of one page, scrolled and clipped to the list's room. */
	private static void page(List<WhiteSpaceView.Plate> out, int item, float alpha, float since, float scroll,
							 boolean live, float partial, float now) {
		float room = room();
		float top = 0;
		int n = 0;
		for (Skill skill : LockedSkill.rows(WhiteSpace.set(item))) {
			// Each row follows the one before by a little.
			float shown = alpha * class_3532.method_15363((since - n * 0.7f) / 4f, 0, 1);
			boolean locked = skill instanceof LockedSkill;
			WhiteSpaceView.Plate row = row(out, "skill:" + skill.id(), top, ROW_H, scroll, room, locked ? LOCKED : ROW,
					skill, item, shown, live);
			// Only the live page's rows swell, squash and shake; sliders keep still, so their rail stays put.
			if (row != null && live) press(row, partial, now);
			if (hasSliders(skill)) {
				for (int s = 0; s < SLIDERS.length; s++) {
					row(out, SLIDERS[s] + skill.id(), top + ROW_H + SLIDERS_TOP + s * SLIDER_STEP, SLIDER_H, scroll,
							room, SLIDER, skill, item, shown, live);
				}
			}
			top += groupHeight(skill);
			n++;
		}
	}

	private static WhiteSpaceView.Plate row(List<WhiteSpaceView.Plate> out, String id, float top, int h, float scroll,
											float room, int kind, Skill skill, int item, float alpha, boolean live) {
		float y0 = top - scroll;
		// The share of the plate inside the list's room; a plate mostly outside takes no input.
		float inside = (Math.min(y0 + h, room) - Math.max(y0, 0)) / h;
		if (inside <= 0) return null;
		WhiteSpaceView.Plate p = plate(id, 0, LIST_TOP - y0 - h * 0.5f, ROW_W, h, kind);
		p.ref = skill;
		p.index = item;
		p.alpha = alpha * class_3532.method_15363(inside, 0, 1);
		p.interactive = live && inside > 0.5f;
		if (!live) p.sortDist = WhiteSpaceView.R + 0.01f;
		out.add(p);
		return p;
	}

	/** Press squash, refusal shake and hover swell of a plate. */
	private static void press(WhiteSpaceView.Plate p, float partial, float now) {
		float s = 1f + 0.03f * WhiteSpace.spring(p.id, partial);
		if (p.id.equals(WhiteSpace.pressed) && now - WhiteSpace.pressedAt < 4f) {
			s -= 0.05f * (1f - (now - WhiteSpace.pressedAt) / 4f);
		}
		p.sx = p.sy = s;
		if (p.id.equals(WhiteSpace.denied) && now - WhiteSpace.deniedAt < 8f) {
			float k = now - WhiteSpace.deniedAt;
			p.shake = (float) Math.sin(k * 2.6f) * 5f * (1f - k / 8f);
		}
	}

	/** The info card, flying out from its source plate when it opens and back when it closes. */
	private static void card(List<WhiteSpaceView.Plate> out, WhiteSpace.Info info, boolean live, float board,
							 float partial, float now) {
		float t = live ? ease((now - info.openedAt) / WhiteSpace.INFO_OPEN_TICKS)
				: 1f - ease((now - info.closedAt) / WhiteSpace.INFO_CLOSE_TICKS);
		if (t <= 0) return;
		Vector3f rest = WhiteSpaceView.onSphere(info.x, info.y, WhiteSpaceView.R - CARD_LIFT);
		WhiteSpaceView.Plate card = new WhiteSpaceView.Plate("info", new Vector3f(info.from).lerp(rest, t), CARD_W,
				CARD_H);
		card.kind = CARD;
		card.ref = info;
		card.sx = class_3532.method_16439(t, info.fromW / (float) CARD_W, 1f);
		card.sy = class_3532.method_16439(t, info.fromH / (float) CARD_H, 1f);
		card.alpha = board * class_3532.method_15363(t * 2f, 0, 1);
		card.content = class_3532.method_15363((t - 0.5f) * 2f, 0, 1);
		card.interactive = live;
		out.add(card);
		if (card.content <= 0) return;

		// The buttons sit on the card at rest, a little nearer.
		WhiteSpaceView.Plate at = new WhiteSpaceView.Plate("info", rest, CARD_W, CARD_H);
		String[] ids = buttons(info);
		for (int i = 0; i < ids.length; i++) {
			int x = ids.length == 1 ? CARD_W - BUTTON_W - 10 : 10 + i * (BUTTON_W + 10);
			Vector3f centre = at.point(x + BUTTON_W * 0.5f, CARD_H - BUTTON_H - 10 + BUTTON_H * 0.5f);
			WhiteSpaceView.Plate b = new WhiteSpaceView.Plate(ids[i], centre, BUTTON_W, BUTTON_H).lift(BUTTON_LIFT);
			b.kind = BUTTON;
			b.alpha = card.alpha * card.content;
			b.interactive = live;
			b.sortDist = WhiteSpaceView.R - CARD_LIFT - BUTTON_LIFT;
			press(b, partial, now);
			out.add(b);
		}
	}

	private static String[] buttons(WhiteSpace.Info info) {
		if (info.skill == null || info.skill instanceof LockedSkill) return new String[] { "info:close" };
		return new String[] { "info:setkey", "info:select", "info:close" };
	}

	// ── drawing ───────────────────────────────────────────────────────────────

	static void render(class_332 g, float partial) {
		class_310 minecraft = class_310.method_1551();
		int w = g.method_51421(), h = g.method_51443();
		float now = WhiteSpace.clock + partial;
		float gui = (float) minecraft.method_22683().method_4495();
		List<WhiteSpaceView.Plate> plates = layout(partial);
		WhiteSpaceView view = view(w, h, partial);

		// The aim is the screen centre: hover follows it, and a held slider follows it too.
		if (WhiteSpace.capturesInput()) {
			if (WhiteSpace.dragging != null) {
				WhiteSpace.drag(along(plates, view, WhiteSpace.dragging));
				WhiteSpace.hovered = WhiteSpace.dragging;
			} else {
				WhiteSpaceView.Plate hit = hit(plates, view);
				WhiteSpace.hovered = hit == null ? null : hit.id;
			}
		} else {
			WhiteSpace.hovered = null;
		}

		backdrop(g, w, h, now);
		if (WhiteSpace.state == WhiteSpace.State.SHATTER) {
			shatter(g, w, h, now);
			return;
		}

		List<WhiteSpaceView.Plate> shown = new ArrayList<>();
		for (WhiteSpaceView.Plate p : plates) if (p.alpha > 0.01f && view.project(p)) shown.add(p);
		// Far to near, so the card and its buttons land over the list.
		shown.sort(Comparator.comparingDouble((WhiteSpaceView.Plate p) -> p.dist).reversed());
		class_327 font = minecraft.field_1772;
		boolean layered = false;
		for (WhiteSpaceView.Plate p : shown) {
			if (!layered && p.dist < WhiteSpaceView.R - 0.1f) {
				SaoUi.newLayer(g);
				layered = true;
			}
			class_4587 pose = g.method_51448();
			pose.method_22903();
			pose.method_23760().method_23761().mul(SaoUi.matrix(p.m));
			SaoUi.resolution((float) Math.sqrt(Math.abs(p.m.determinant())) * gui);
			switch (p.kind) {
				case ITEM -> item(g, p, partial);
				case FRAME -> frame(g, font, p);
				case ROW, LOCKED -> skillRow(g, font, p, partial, now);
				case SLIDER -> slider(g, font, p, partial, now);
				case SWITCH -> toggle(g, font, p, partial);
				case CARD -> infoCard(g, font, p);
				case BUTTON -> button(g, font, p, partial);
				default -> { }
			}
			pose.method_22909();
		}

		if (WhiteSpace.capturesInput()) {
			float hover = WhiteSpace.hovered == null ? 0 : 1;
			SaoUi.reticle(g, w / 2, h / 2, WhiteSpace.hovered == null ? SaoUi.INK_DIM : SaoUi.GOLD, hover, board(now));
		}
	}

	/** The white that covers the world: wiped in, held, wiped out. */
	private static void backdrop(class_332 g, int w, int h, float now) {
		float since = now - WhiteSpace.stateAt;
		float cover;
		switch (WhiteSpace.state) {
			case WARP_IN -> {
				float p = since / WhiteSpace.WARP_IN_TICKS;
				SaoUi.wipe(g, w, h, p, 1f);
				cover = class_3532.method_15363((p - 0.6f) / 0.4f, 0, 1);
			}
			case WARP_OUT -> {
				float p = 1f - since / WhiteSpace.WARP_OUT_TICKS;
				SaoUi.wipe(g, w, h, p, 1f);
				cover = class_3532.method_15363(1f - since / 3f, 0, 1);
			}
			case OPEN -> cover = 1f;
			default -> cover = 0f;
		}
		if (cover > 0) g.method_25294(0, 0, w, h, SaoUi.argb(cover, SaoUi.BACKDROP));
	}

	private static void text(class_332 g, class_327 font, class_2561 text, int x, int y, int rgb, float alpha) {
		// Text below about 4% opacity would be drawn opaque by the font renderer.
		if (alpha < 0.04f) return;
		g.method_51439(font, text, x, y, SaoUi.argb(alpha, rgb), false);
	}

	/** Text whose right edge is at {@code right}. */
	private static void textRight(class_332 g, class_327 font, class_2561 text, int right, int y, int rgb, float alpha) {
		text(g, font, text, right - font.method_27525(text), y, rgb, alpha);
	}

	private static void item(class_332 g, WhiteSpaceView.Plate p, float partial) {
		int i = p.index;
		boolean carried = i < WhiteSpace.carried.length && WhiteSpace.carried[i];
		boolean open = i == WhiteSpace.open;
		float hover = WhiteSpace.spring(p.id, partial);
		int accent = WhiteSpace.set(i).accent;
		SaoUi.shadow(g, 0, 0, p.w, p.h, SaoUi.SHADOW, 0.12f * p.alpha, SaoUi.PILL, false);
		SaoUi.disc(g, 0, 0, p.w, open ? SaoUi.GOLD_PALE : SaoUi.PLATE, p.alpha, SaoUi.FILL);
		SaoUi.disc(g, 0, 0, p.w, open ? SaoUi.GOLD : SaoUi.BORDER, p.alpha, open ? SaoUi.RING_THICK : SaoUi.RING);
		if (hover > 0) SaoUi.disc(g, -6, -6, p.w + 12, accent, p.alpha * hover * 0.5f, SaoUi.GLOW);
		class_4587 pose = g.method_51448();
		pose.method_22903();
		pose.method_46416(p.w * 0.5f - 12f, p.h * 0.5f - 12f, 0f);
		pose.method_22905(1.5f, 1.5f, 1f);
		g.method_51427(WhiteSpace.STACKS.get(i), 0, 0);
		pose.method_22909();
		// An item not carried is veiled: its page can be read, not used.
		if (!carried) SaoUi.disc(g, 0, 0, p.w, SaoUi.BACKDROP, p.alpha * 0.55f, SaoUi.FILL);
	}

	private static void frame(class_332 g, class_327 font, WhiteSpaceView.Plate p) {
		SkillSet set = WhiteSpace.set(p.index);
		float a = p.alpha;
		SaoUi.plate(g, 0, 0, p.w, p.h, SaoUi.HEADER, a, SaoUi.C4, false);
		SaoUi.rule(g, 0, p.h - 1, p.w, SaoUi.GOLD, p.content, a);
		SaoUi.disc(g, 8, p.h / 2 - 4, 8, set.accent, a, SaoUi.FILL);
		String name = class_2561.method_43471(WhiteSpace.ITEMS.get(p.index).method_7876()).getString();
		text(g, font, SaoUi.title(SaoUi.spaced(name)), 22, p.h / 2 - 4, SaoUi.INK, a * p.content);
		boolean carried = p.index < WhiteSpace.carried.length && WhiteSpace.carried[p.index];
		textRight(g, font, SaoUi.caption(carried ? "CARRIED" : "NOT CARRIED"), p.w - 8, p.h / 2 - 4,
				carried ? SaoUi.READY : SaoUi.INK_OFF, a * p.content);
	}

	private static void skillRow(class_332 g, class_327 font, WhiteSpaceView.Plate p, float partial, float now) {
		Skill skill = (Skill) p.ref;
		SkillSet set = WhiteSpace.set(p.index);
		boolean locked = p.kind == LOCKED;
		boolean selected = !locked && ClientSkills.selected(set) == skill;
		float a = p.alpha, hover = WhiteSpace.spring(p.id, partial);
		SaoUi.shadow(g, 0, 0, p.w, p.h, SaoUi.SHADOW, 0.1f * a, SaoUi.C4, false);
		if (hover > 0) SaoUi.shadow(g, 0, 0, p.w, p.h, SaoUi.GOLD, 0.35f * a * hover, SaoUi.C4, true);
		SaoUi.plate(g, 0, 0, p.w, p.h, selected ? SaoUi.GOLD_PALE : SaoUi.PLATE, a, SaoUi.C4, true);
		g.method_25294(0, 6, 2, p.h - 6, SkillArt.argb((int) (255 * a), locked ? SaoUi.INK_OFF : skill.color()));
		SkillArt.card(g, set, skill, 8, 10, SkillArt.ART_W, SkillArt.ART_H, a * (locked ? 0.35f : 1f));
		if (selected) SkillArt.jewel(g, 8 + SkillArt.ART_W, 10, skill.color());

		text(g, font, SaoUi.caption(SaoUi.spaced(skill.tier())), 80, 11, SaoUi.INK_DIM, a);
		text(g, font, SaoUi.title(skill.title()), 80, 25, locked ? SaoUi.INK_OFF : SaoUi.INK, a);
		if (locked) {
			textRight(g, font, SaoUi.caption("LOCKED \u00b7 " + ((LockedSkill) skill).milestoneText()), p.w - 8, 11,
					SaoUi.INK_DIM, a);
		} else {
			int remaining = ClientSkills.remaining(skill);
			if (remaining > 0) {
				SaoUi.arc(g, p.w - 26, 6, 18, skill.color(), 1f - ClientSkills.recharging(skill), a);
				textRight(g, font, SaoUi.caption((remaining + 19) / 20 + "s"), p.w - 32, 11, SaoUi.INK_DIM, a);
			} else {
				textRight(g, font, SaoUi.caption("READY"), p.w - 8, 11, SaoUi.READY, a);
			}
			// Skills of a set registered after the keys have none.
			if (SkillKeys.of(skill) != null) {
				String label = SkillKeys.label(skill);
				int rgb = SkillKeys.clashes(skill).isEmpty() ? set.accent : SkillArt.CLASH;
				if (label.isEmpty()) textRight(g, font, SaoUi.caption("NO KEY"), p.w - 8, p.h - 15, SaoUi.INK_OFF, a);
				else SkillArt.keyCap(g, font, label, p.w - 6, p.h - 5, rgb);
			}
		}
		// The choice flashes gold; a refusal flushes red.
		if (p.id.equals(WhiteSpace.chosen)) {
			float f = 1f - class_3532.method_15363((now - WhiteSpace.chosenAt) / 6f, 0, 1);
			SaoUi.plate(g, 0, 0, p.w, p.h, SaoUi.GOLD, a * f * 0.6f, SaoUi.C4, false);
		}
		if (p.id.equals(WhiteSpace.denied)) {
			float f = 1f - class_3532.method_15363((now - WhiteSpace.deniedAt) / 8f, 0, 1);
			SaoUi.plate(g, 0, 0, p.w, p.h, SaoUi.CLASH, a * f * 0.35f, SaoUi.C4, false);
		}
	}

	private static void slider(class_332 g, class_327 font, WhiteSpaceView.Plate p, float partial, float now) {
		Skill skill = (Skill) p.ref;
		float a = p.alpha;
		boolean hot = p.id.equals(WhiteSpace.hovered) || p.id.equals(WhiteSpace.dragging);
		float pos = position(p.id, skill);
		int rail = RAIL_X1 - RAIL_X0, knob = RAIL_X0 + Math.round(pos * rail);
		String name = p.id.substring(0, p.id.indexOf(':'));
		text(g, font, SaoUi.caption(SaoUi.spaced(name)), 12, 4, hot ? SaoUi.INK : SaoUi.INK_DIM, a);
		SaoUi.ruleSegment(g, RAIL_X0, p.h / 2, rail, SaoUi.BORDER, 1f, a, SaoUi.RULE_FLAT);
		SaoUi.ruleSegment(g, RAIL_X0, p.h / 2, knob - RAIL_X0, skill.color(), 1f, a, SaoUi.RULE_FLAT);
		if (hot && now - WhiteSpace.movedAt < 6f) {
			float f = 1f - (now - WhiteSpace.movedAt) / 6f;
			SaoUi.disc(g, knob - 9, p.h / 2 - 9, 18, SaoUi.GOLD, a * f * 0.6f, SaoUi.GLOW);
		}
		SaoUi.disc(g, knob - 5, p.h / 2 - 5, 10, hot ? SaoUi.GOLD : skill.color(), a, SaoUi.FILL);
		if (hot) SaoUi.disc(g, knob - 7, p.h / 2 - 7, 14, SaoUi.GOLD, a * WhiteSpace.spring(p.id, partial), SaoUi.RING);
		textRight(g, font, SaoUi.caption(readout(name, skill)), p.w - 6, 4, SaoUi.INK, a);
	}

	/** The value a slider sets, as the player reads it. */
	private static String readout(String name, Skill skill) {
		if (name.equals("damage")) {
			float d = SkillTuning.damage(skill);
			return d == Tuning.INFINITE ? "\u221e ERASE" : number(d);
		}
		if (name.equals("speed")) return "\u00d7" + number(SkillTuning.speed(skill));
		Power range = skill.power();
		float v = SkillTuning.power(skill);
		String blocks = Math.round(v * range.blocks()) + " BLOCKS";
		return range.factor() ? "\u00d7" + number(v) + " \u00b7 " + blocks : blocks;
	}

	private static String number(float v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.ROOT, "%.2f", v).replaceAll("0$", "");
	}

	private static void toggle(class_332 g, class_327 font, WhiteSpaceView.Plate p, float partial) {
		float a = p.alpha, knob = WhiteSpace.switchMotion(partial);
		float hover = WhiteSpace.spring(p.id, partial);
		textRight(g, font, SaoUi.caption("CUTSCENES"), -8, p.h / 2 - 4, SaoUi.INK_DIM, a);
		if (hover > 0) SaoUi.shadow(g, 0, 0, p.w, p.h, SaoUi.GOLD, 0.35f * a * hover, SaoUi.PILL, true);
		SaoUi.plate(g, 0, 0, p.w, p.h, SaoUi.mix(SaoUi.INK_OFF, SaoUi.READY, knob), a, SaoUi.PILL, false);
		int d = p.h - 6;
		SaoUi.disc(g, 3 + Math.round(knob * (p.w - 6 - d)), 3, d, SaoUi.PLATE, a, SaoUi.FILL);
		boolean on = CutsceneDirector.enabled();
		text(g, font, SaoUi.caption(on ? "ON" : "OFF"), on ? 8 : p.w - 24, p.h / 2 - 4, SaoUi.PLATE, a);
	}

	private static void button(class_332 g, class_327 font, WhiteSpaceView.Plate p, float partial) {
		float a = p.alpha, hover = WhiteSpace.spring(p.id, partial);
		boolean binding = p.id.equals("info:setkey") && WhiteSpace.binding != null;
		SaoUi.plate(g, 0, 0, p.w, p.h, SaoUi.mix(SaoUi.HEADER, SaoUi.GOLD, binding ? 1f : hover), a, SaoUi.PILL, true);
		String label = switch (p.id) {
			case "info:setkey" -> "SET KEY";
			case "info:select" -> "SELECT";
			default -> "CLOSE";
		};
		class_2561 t = SaoUi.caption(label);
		text(g, font, t, (p.w - font.method_27525(t)) / 2, p.h / 2 - 4, SaoUi.INK, a);
	}

	private static void infoCard(class_332 g, class_327 font, WhiteSpaceView.Plate p) {
		WhiteSpace.Info info = (WhiteSpace.Info) p.ref;
		float a = p.alpha, c = a * p.content;
		SaoUi.shadow(g, 0, 0, p.w, p.h, SaoUi.SHADOW, 0.2f * a, SaoUi.C8, true);
		SaoUi.plate(g, 0, 0, p.w, p.h, SaoUi.PLATE, a, SaoUi.C8, true);
		SaoUi.plate(g, 0, 0, p.w, 30, SaoUi.HEADER, a, SaoUi.C8, false);
		SaoUi.rule(g, 0, 30, p.w, SaoUi.GOLD, p.content, a);
		int body = CARD_W - 20;
		List<String> lines = new ArrayList<>();
		int y = 40;
		if (info.skill == null) {
			// An item's card: its name, its lore and what it holds.
			String key = WhiteSpace.ITEMS.get(info.item).method_7876();
			text(g, font, SaoUi.title(class_2561.method_43471(key).getString()), 10, 11, SaoUi.INK, c);
			lines.addAll(wrap(font, class_2561.method_43471(key + ".lore").getString(), body));
			lines.add("");
			for (Skill skill : WhiteSpace.set(info.item).skills) lines.add("\u2726 " + skill.title());
			boolean carried = info.item < WhiteSpace.carried.length && WhiteSpace.carried[info.item];
			textRight(g, font, SaoUi.caption(carried ? "CARRIED" : "NOT CARRIED"), p.w - 10, 12,
					carried ? SaoUi.READY : SaoUi.INK_OFF, c);
		} else {
			Skill skill = info.skill;
			SkillSet set = WhiteSpace.set(info.item);
			text(g, font, SaoUi.title(skill.title()), 10, 11, SaoUi.INK, c);
			text(g, font, SaoUi.caption(SaoUi.spaced(skill.tier())), 10, 22, SaoUi.INK_DIM, c);
			lines.addAll(wrap(font, set.description(skill).getString(), body));
			lines.add("");
			if (skill instanceof LockedSkill locked) {
				lines.add("Locked until the " + locked.milestoneText() + " milestone.");
			} else if (WhiteSpace.binding == skill) {
				lines.add("Press a key \u2014 Delete unbinds, Escape cancels.");
			} else if (SkillKeys.of(skill) != null) {
				String key = SkillKeys.of(skill).method_1415() ? "none" : SkillKeys.name(SkillKeys.of(skill)).getString();
				lines.add("Key: " + key + "   \u00b7   Cooldown " + ClientSkills.rechargeTicks(skill) / 20 + "s");
				int clashes = SkillKeys.clashes(skill).size();
				if (clashes > 0) {
					text(g, font, SaoUi.text("Shares its key with " + clashes + " other binding" + (clashes > 1 ? "s" : "")),
							10, CARD_H - 42, SkillArt.CLASH, c);
				}
			}
		}
		for (String line : lines) {
			if (y > CARD_H - 44) break;
			text(g, font, SaoUi.text(line), 10, y, SaoUi.INK, c);
			y += 10;
		}
	}

	/** Words into lines no wider than {@code width}. */
	private static List<String> wrap(class_327 font, String s, int width) {
		List<String> lines = new ArrayList<>();
		String line = "";
		for (String word : s.split(" ")) {
			String next = line.isEmpty() ? word : line + " " + word;
			if (!line.isEmpty() && font.method_27525(SaoUi.text(next)) > width) {
				lines.add(line);
				line = word;
			} else {
				line = next;
			}
		}
		if (!line.isEmpty()) lines.add(line);
		return lines;
	}

	// ── the shatter ───────────────────────────────────────────────────────────

	/** One piece of the broken space: its cell on screen, and how it flies. */
	private record Shard(float x, float y, float w, float h, float vx, float vy, float spin, float tilt, float zoom,
						 float delay) {
	}

	/**
	 * The space cracks, then breaks into pieces that fall away, pushed sideways by the hit; each
	 * piece shows the world behind it as glass would.
	 */
	private static void shatter(class_332 g, int w, int h, float now) {
		if (shards == null || shardsAt != WhiteSpace.stateAt) {
			shardsAt = WhiteSpace.stateAt;
			shards = shards(w, h, new Random(WhiteSpace.stateAt));
		}
		float t = (now - WhiteSpace.stateAt) / WhiteSpace.SHATTER_TICKS;
		class_4587 pose = g.method_51448();
		for (Shard s : shards) {
			float f = class_3532.method_15363((t - 0.15f - s.delay) / 0.7f, 0, 1);
			float alpha = 1f - f * f;
			if (alpha <= 0) continue;
			float x = s.x + s.w * 0.5f + (s.vx + WhiteSpace.impact * 1.6f) * f * w * 0.5f;
			float y = s.y + s.h * 0.5f + s.vy * f * h * 0.3f + f * f * h * 0.8f;
			float turn = s.spin * f, scale = 1f - 0.3f * f;
			Matrix3x2f m = new Matrix3x2f().translate(x, y).rotate(turn)
					.scale(s.w / 64f * scale, s.h / 64f * scale).translate(-32f, -32f);
			pose.method_22903();
			pose.method_23760().method_23761().mul(SaoUi.matrix(m));
			boolean cracking = f <= 0;
			SaoUi.shard(g, SaoUi.BACKDROP, alpha * (1f - 0.6f * f), cracking ? SaoUi.CRACKING : SaoUi.FLAT);
			SaoUi.mirrorShard(g, (s.x + s.w * 0.5f) / w, (s.y + s.h * 0.5f) / h, s.tilt + turn, s.zoom,
					alpha * 0.8f * class_3532.method_15363(f * 4f, 0, 1), cracking);
			pose.method_22909();
		}
	}

	private static Shard[] shards(int w, int h, Random random) {
		int cols = 8, rows = 5;
		Shard[] out = new Shard[cols * rows];
		float cw = w / (float) cols, ch = h / (float) rows;
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				// Pieces fly away from the centre and break from it outward.
				float dx = (c + 0.5f) / cols - 0.5f, dy = (r + 0.5f) / rows - 0.5f;
				out[r * cols + c] = new Shard(c * cw, r * ch, cw * 1.04f, ch * 1.04f,
						dx * 1.5f + (random.nextFloat() - 0.5f) * 0.3f, dy - 0.4f * random.nextFloat(),
						(random.nextFloat() - 0.5f) * 2.4f, (random.nextFloat() - 0.5f) * 0.6f,
						0.8f + 0.5f * random.nextFloat(), (float) Math.sqrt(dx * dx + dy * dy) * 0.25f);
			}
		}
		return out;
	}
}
