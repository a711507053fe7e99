package cyou.rimuru.shootingstardemo.client.magic;

import cyou.rimuru.shootingstardemo.client.cinematic.CutsceneDirector;
import cyou.rimuru.shootingstardemo.magic.MagicItem;
import cyou.rimuru.shootingstardemo.magic.Skill;
import cyou.rimuru.shootingstardemo.magic.SkillSet;
import cyou.rimuru.shootingstardemo.magic.Tuning;
import cyou.rimuru.shootingstardemo.registry.ModSounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_156;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3532;
import net.minecraft.class_3675;
import net.minecraft.class_418;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7923;

import org.joml.Vector3f;

/**
 * The white space: a menu the player warps into, showing one page per magic item with its
 * skills, their sliders and key bindings, and an info card. {@link #beforeHud} captures the
 * frame for the shatter, and {@link #render} draws the space over the game.
 *
 * <p>It opens with a warp, leaves with a warp, and shatters when the player is hurt or dies.
 */
@Environment(EnvType.CLIENT)
public final class WhiteSpace {

  /**
   * All state is static; there are no instances.
   */
  private WhiteSpace() {}

  /** Length of the warp into the space. */
  static final int WARP_IN_TICKS = 10;
  /** Length of the warp back out. */
  static final int WARP_OUT_TICKS = 8;
  /** Length of the shatter that damage causes. */
  static final int SHATTER_TICKS = 14;
  /** Tick at which the first page opens. */
  static final int FIRST_OPEN = 13;
  /** Ticks for the info card to open and to close. */
  static final int INFO_OPEN_TICKS = 8;
  static final int INFO_CLOSE_TICKS = 5;

  /** Lifecycle of the whole space. */
  @Environment(EnvType.CLIENT)
  enum State { CLOSED, WARP_IN, OPEN, WARP_OUT, SHATTER }

  /** Every magic item, in registry order; indices into this list name the pages. */
  static final List<MagicItem> ITEMS = new ArrayList<>();
  /** One stack per item, built once for rendering. */
  static final List<class_1799> STACKS = new ArrayList<>();
  /** Which items the player is carrying — refreshed from their inventory each tick. */
  static boolean[] carried = new boolean[0];

  /** Current lifecycle state. */
  static State state = State.CLOSED;
  /** Ticks since the space opened. */
  static int clock;
  /** {@link #clock} when the current state began — what every animation measures against. */
  static int stateAt;
  /** View when the space opened; the board is placed relative to it. */
  static float yaw0, pitch0;
  /** View at the moment of leaving, held while the space warps out. */
  static float frozenYaw, frozenPitch;

  /** Page shown, and when its frame and its content appear. */
  static int open = -1;
  /**
   * Float tick values measured against clock.
   */
  static float goldAt, contentAt;
  /** Page shown before, and when it was replaced. */
  static int prev = -1;
  static float prevAt;

  /** Open info card, and the one closing behind it. */
  static Info info, closing;
  /** Skill waiting for a new key, and the id under the cursor. */
  static Skill binding;
  static String hovered;
  private static String lastHovered;
  /**
   * The initial values lie far enough back that the first time check passes.
   */
  private static int hoverSoundAt = -10;
  /**
   * Hover springs per id: {previous tick, current tick}.
   */
  static final Map<String, float[]> SPRINGS = new HashMap<>();

  /** Id last pressed and when. */
  static String pressed;
  static int pressedAt = -100;
  /** Id chosen and when, and the id refused and when. */
  static String chosen;
  static int chosenAt = -100;
  /** Tick at which the space leaves after a choice. */
  private static int outAt = -1;
  static String denied;
  static int deniedAt = -100;
  /** Slider being dragged. */
  static String dragging;
  /** Cutscene switch knob position, previous and current tick. */
  private static final float[] SWITCH_KNOB = new float[2];
  /** Wheel remainder for a slider, and the slider it belongs to. */
  private static double scrollTurn;
  private static String scrolled;
  // Tick of the last slider change, and of the last tick sound.
  static int movedAt = -100;
  private static int tickSoundAt = -10;

  /**
   * listScroll eases toward listScrollTo each tick. listScrollO is the previous tick's value, kept
   * for interpolation.
   */
  static float listScroll, listScrollO, listScrollTo, maxScroll;
  static boolean revealSelected;
  private static double listTurn;
  private static int listScrolledAt = -100;

  /** World and player the space was entered in; if either changes, the space closes at once. */
  private static class_638 level;
  private static class_746 player;
  private static float lastHealth;
  private static int lastHurt;
  /** The hide-GUI option before opening, restored when the space closes. */
  private static boolean hideGuiWas;

  /** Sideways push of the current shatter, set once when it starts; the renderer reads it. */
  static float impact;

  /** Aim limits around the entry view, in degrees. */
  private static final float YAW_LIMIT = 55.0f, PITCH_LIMIT = 45.0f;

  // ── state queries ─────────────────────────────────────────────────────────

  /** The space owns the player's aim while it is warping or open. */
  public static boolean capturesInput() { return state == State.WARP_IN || state == State.OPEN; }

  /** Anything visible at all — the warp's backdrop included. */
  public static boolean active() { return state != State.CLOSED; }

  /** The board itself, open and filling the view, including the first ticks of the warp out. */
  public static boolean covered() {
    // The first 3 ticks of the warp out still count as covered.
    return state == State.OPEN || (state == State.WARP_OUT && clock - stateAt < 3);
  }

  // ── lifecycle ─────────────────────────────────────────────────────────────

  /** Enter the space, if it is closed and the player is alive. */
  public static void open(class_310 minecraft) {
    class_746 p = minecraft.field_1724;
    if (p == null || state != State.CLOSED || p.method_29504()) return;

    // Must come first: items() sizes carried, and updateCarried and firstOpen both index it.
    items();
    updateCarried(p);
    state = State.WARP_IN;
    // Every animation measures from clock 0 at entry.
    clock = 0; stateAt = 0;
    yaw0 = p.method_36454();
    pitch0 = p.method_36455();
    level = minecraft.field_1687;
    player = p;
    lastHealth = p.method_6032();
    lastHurt = p.field_6235;

    open = firstOpen(p);
    goldAt = FIRST_OPEN; contentAt = FIRST_OPEN;
    prev = -1;
    info = null; closing = null; binding = null; hovered = null; lastHovered = null;
    SPRINGS.clear();
    pressed = null; chosen = null; denied = null; dragging = null;
    // The knob starts at its target, so it does not slide on entry.
    SWITCH_KNOB[0] = SWITCH_KNOB[1] = CutsceneDirector.enabled() ? 1 : 0;
    outAt = -1;
    listScrollTo = 0; listScrollO = 0; listScroll = 0; listScrolledAt = -100; listTurn = 0; revealSelected = true;
    hoverSoundAt = -10; tickSoundAt = -10; movedAt = -100;
    WhiteSpaceRenderer.reset();
    // Release every held key, so none stays pressed while the space has the input.
    class_304.method_1437();
    // Saved before being forced off. finish() and clear() write it back.
    hideGuiWas = minecraft.field_1690.field_1842;
    minecraft.field_1690.field_1842 = false;

    play(ModSounds.WS_WARP_IN, 1.0f, 0.65f);
  }

  /** Begin the warp back to reality. */
  static void leave() {
    // Only WARP_IN or OPEN can leave, so repeated calls during a warp or shatter do not restart
    // it.
    if (!capturesInput()) return;
    // Must run before restoreRotation: it reads the view against yaw0, and once the rotation is
    // put back it would always read the entry view.
    freezeView();
    state = State.WARP_OUT;
    stateAt = clock;
    binding = null;
    // Ending a drag commits its pending slider change.
    dragging = null; SkillTuning.flush();
    restoreRotation();
    play(ModSounds.WS_WARP_OUT, 1.0f, 0.6f);
  }

  /** Leave abruptly after damage. */
  private static void shatter(class_746 player) {
    freezeView();
    state = State.SHATTER;
    stateAt = clock;
    binding = null;
    dragging = null; SkillTuning.flush();
    // Push sideways according to the direction the hit came from.
    float dir = player.method_48157();
    // The result always lies in −0.5…0.5. A hit direction of 90° gives −0.5 and 0° gives 0.
    impact = class_3532.method_15363((float) -Math.sin(Math.toRadians(dir)), -1, 1) * 0.5f;
    restoreRotation();
    play(ModSounds.WS_SHATTER, 1.0f, 0.85f);
  }

  /** Close at once, without the warp out; the hide-GUI option is restored if the space was open. */
  public static void clear() {
    // Read before the state changes. The hide-GUI option is restored only when the space had
    // opened, because hideGuiWas is only written by open().
    boolean wasOpen = state != State.CLOSED;
    state = State.CLOSED;
    info = null; closing = null; binding = null; dragging = null; SkillTuning.flush(); level = null; player = null;
    if (wasOpen) class_310.method_1551().field_1690.field_1842 = hideGuiWas;
  }

  /** Close the space and put the rest back the way it was. */
  private static void finish(class_310 minecraft) {
    state = State.CLOSED;
    dragging = null; SkillTuning.flush(); info = null; closing = null; level = null; player = null;
    // Re-read which keys are held now that gameplay has the input again.
    class_304.method_1424();
    minecraft.field_1690.field_1842 = hideGuiWas;
  }

  private static void freezeView() {
    class_310 minecraft = class_310.method_1551();
    if (minecraft.field_1724 != null) {
      // Yaw is stored relative to the entry yaw and pitch as is, the same shape view() returns
      // live.
      frozenYaw = class_3532.method_15393(minecraft.field_1724.method_5705(1.0f) - yaw0);
      frozenPitch = minecraft.field_1724.method_5695(1.0f);
    }
  }

  /** Put the view back where it was on entry. */
  private static void restoreRotation() {
    // Sets every stored copy of the rotation, not only the current one, so the next frame has
    // nothing left to interpolate from the turned view.
    class_746 p = class_310.method_1551().field_1724;
    if (p == null) return;
    p.method_36456(yaw0);
    p.method_36457(pitch0);
    p.field_5982 = yaw0;  p.field_6004 = pitch0;
    p.field_6241 = yaw0;  p.field_6259 = yaw0;
    p.field_3932 = yaw0;  p.field_3931 = yaw0;
    p.field_3916 = pitch0; p.field_3914 = pitch0;
  }

  // ── ticking ───────────────────────────────────────────────────────────────

  public static void tick(class_310 minecraft) {
    if (state == State.CLOSED) return;
    class_746 p = minecraft.field_1724;
    // A change of player or world closes at once, without a warp.
    if (p == null || p != player || minecraft.field_1687 != level) { clear(); return; }

    // The clock advances only while the space is not CLOSED.
    clock++;

    // Hover springs ease toward 1 while hovered and toward 0 otherwise.
    for (Map.Entry<String, float[]> spring : SPRINGS.entrySet()) {
      float[] v = spring.getValue();
      // v[0] keeps the previous tick's value for interpolation. From 0 while hovered the value
      // runs 0.5, 0.75, 0.875.
      v[0] = v[1];
      float target = spring.getKey().equals(hovered) && capturesInput() ? 1 : 0;
      v[1] += (target - v[1]) * 0.5f;
    }
    // Start a spring for a newly hovered id.
    if (hovered != null && capturesInput()) SPRINGS.computeIfAbsent(hovered, k -> new float[2]);
    // Springs are pruned only after input is released. While the space is open they stay, at rest
    // near 0.
    SPRINGS.values().removeIf(v -> v[0] < 0.002f && v[1] < 0.002f && !capturesInput());

    SWITCH_KNOB[0] = SWITCH_KNOB[1];
    // Eases 60% of the gap per tick: 0 goes to 0.6, then 0.84.
    SWITCH_KNOB[1] += ((CutsceneDirector.enabled() ? 1 : 0) - SWITCH_KNOB[1]) * 0.6f;

    listScrollO = listScroll;
    listScroll += (listScrollTo - listScroll) * 0.45f;
    // Snaps once within 0.05, so listScroll settles exactly on its target.
    if (Math.abs(listScrollTo - listScroll) < 0.05f) listScroll = listScrollTo;

    updateCarried(p);

    if (capturesInput()) {
      // Damage since the last tick, or death, shatters the space.
      boolean hurt = p.field_6235 > lastHurt || p.method_6032() < lastHealth - 0.01f || p.method_29504();
      // The class_418 screen is tested before the general screen check, so that screen shatters
      // rather than warping out.
      if (hurt || minecraft.field_1755 instanceof class_418) {
        shatter(p);
      } else if (minecraft.field_1755 != null) {
        // Any other screen opening closes the space.
        leave();
      } else if (outAt >= 0 && clock >= outAt) {
        // A choice was made; leave once its delay has passed.
        leave();
      }
    }
    // Updated every tick, after the check, so only changes since the previous tick count as
    // damage.
    lastHealth = p.method_6032();
    lastHurt = p.field_6235;

    if (hovered != null && !hovered.equals(lastHovered) && capturesInput()
        && clock - hoverSoundAt >= 2 && !hovered.equals("info")) {
      play(ModSounds.WS_HOVER, 1.0f, 0.25f);
      hoverSoundAt = clock;
    }
    lastHovered = hovered;

    if (open >= 0 && capturesInput() && clock == (int) Math.ceil(goldAt)) {
      play(ModSounds.WS_OPEN, 1.0f, 0.45f);
    }

    // A closing card is kept for INFO_CLOSE_TICKS, then dropped.
    if (closing != null && clock - closing.closedAt >= INFO_CLOSE_TICKS) closing = null;

    // Transitions run last in the tick. WARP_IN started at clock 0 turns OPEN at clock 10, three
    // ticks before FIRST_OPEN.
    if (state == State.WARP_IN && clock - stateAt >= WARP_IN_TICKS) {
      state = State.OPEN; stateAt = clock;
    } else if ((state == State.WARP_OUT && clock - stateAt >= WARP_OUT_TICKS)
        || (state == State.SHATTER && clock - stateAt >= SHATTER_TICKS)) {
      finish(minecraft);
    }
  }

  // ── input ─────────────────────────────────────────────────────────────────

  /** Keyboard input while the space has the input; a pending rebind takes the next key. */
  public static void key(int key, int scancode, int modifiers) {
    if (!capturesInput()) return;
    if (binding != null) {
      // Backspace or delete clears the binding; escape cancels it.
      if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_DELETE
          || key == org.lwjgl.glfw.GLFW.GLFW_KEY_BACKSPACE) {
        SkillKeys.rebind(binding, class_3675.field_16237);
        play(ModSounds.WS_BOUND, 0.8f, 0.45f);
      } else if (key != org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
        SkillKeys.rebind(binding, class_3675.method_15985(key, scancode));
        play(ModSounds.WS_BOUND, 1.0f, 0.45f);
      }
      // Any key ends the binding, escape included, and is consumed.
      binding = null;
      return;
    }
    // After a choice, input is ignored until the space leaves.
    if (chosen != null) return;
    if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
      // Escape closes the info card first, then the space.
      if (info != null) closeInfo(); else leave();
      return;
    }
    // The menu key closes the space again.
    if (SkillKeys.menu.method_1417(key, scancode)) {
      leave();
      return;
    }
    // Left and right step the slider under the cursor.
    if (isSlider(hovered) && info == null && (key == org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT
        || key == org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT)) {
      step(hovered, key == org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT ? 1 : -1);
      return;
    }

    // Up, down and the page keys scroll the skill list.
    if (maxScroll > 0 && info == null
        && (key == org.lwjgl.glfw.GLFW.GLFW_KEY_DOWN || key == org.lwjgl.glfw.GLFW.GLFW_KEY_UP)) {
      turnList(key == org.lwjgl.glfw.GLFW.GLFW_KEY_DOWN ? 1 : -1);
      return;
    }
    if (maxScroll > 0 && info == null
        && (key == org.lwjgl.glfw.GLFW.GLFW_KEY_PAGE_DOWN || key == org.lwjgl.glfw.GLFW.GLFW_KEY_PAGE_UP)) {
      int groups = WhiteSpaceRenderer.pageGroups(listScrollTo);
      turnList(key == org.lwjgl.glfw.GLFW.GLFW_KEY_PAGE_DOWN ? groups : -groups);
      return;
    }
    if (open < 0) return;
    // A skill's own key chooses it.
    for (Skill skill : set(open).skills) {
      class_304 mapping = SkillKeys.of(skill);
      if (mapping != null && mapping.method_1417(key, scancode)) {
        choose(skill, "skill:" + skill.id());
        return;
      }
    }
  }

  public static void click(int button, int modifiers) {
    if (!capturesInput()) return;
    int b = button;
    // Control-click on macOS counts as a right click.
    if (b == 0 && class_156.method_668() == class_156.class_158.field_1137
        && (modifiers & org.lwjgl.glfw.GLFW.GLFW_MOD_CONTROL) != 0) b = 1;
    // While binding, only buttons beyond 0–2 can become the key; any click ends the binding.
    if (binding != null) {
      if (b > 2) {
        SkillKeys.rebind(binding, class_3675.class_307.field_1672.method_1447(b));
        play(ModSounds.WS_BOUND, 1.0f, 0.45f);
      }
      binding = null;
      return;
    }
    if (chosen != null) return;
    if (SkillKeys.menu.method_1433(b)) {
      leave();
      return;
    }
    class_310 minecraft = class_310.method_1551();
    // The click picks afresh and overwrites hovered, so the click and later hover logic agree.
    String id = WhiteSpaceRenderer.pick(minecraft.method_22683().method_4486(),
        minecraft.method_22683().method_4502(), 1f);
    hovered = id;
    pressed = id;
    pressedAt = clock;
    if (b == 0) leftClick(id);
    else if (b == 1) rightClick(id);
  }

  private static void leftClick(String id) {
    if (id == null) {
      if (info != null) closeInfo();
      return;
    }
    if (id.equals("switch:cutscenes")) {
      boolean on = !CutsceneDirector.enabled();
      CutsceneDirector.setEnabled(on);
      play(on ? ModSounds.WS_BOUND : ModSounds.WS_BIND, on ? 1.2f : 0.9f, 0.4f);
      return;
    }
    if (isSlider(id)) {
      dragging = id;
      drag(WhiteSpaceRenderer.sliderAt(id, class_310.method_1551().method_22683().method_4486(),
          class_310.method_1551().method_22683().method_4502(), 1f));
      play(ModSounds.WS_BIND, 1.3f, 0.3f);
      return;
    }
    if (id.startsWith("item:")) {
      int i = itemIndex(id.substring(5));
      if (i < 0 || (i == open && prev != i)) return;
      openItem(i);
    } else if (id.startsWith("skill:")) {
      LockedSkill locked = LockedSkill.byId(id.substring(6));
      if (locked != null) {
        // A locked skill is refused and explained on its info card.
        denied = id;
        deniedAt = clock;
        play(ModSounds.WS_DENY, 1.0f, 0.35f);
        // A locked skill's card is tied to the open page.
        openInfo(locked, open, id);
        return;
      }
      Skill skill = skillOf(id.substring(6));
      if (skill != null) choose(skill, id);
    } else if (id.equals("info:setkey") && carriedInfo()) {
      binding = info.skill;
      play(ModSounds.WS_BIND, 1.0f, 0.45f);
    } else if (id.equals("info:select") && carriedInfo()) {
      choose(info.skill, id);
    } else if (id.equals("info:close")) {
      closeInfo();
    }
    // Everything else is inert.
  }

  /** Right-click opens the info card for an item or a skill, locked ones included. */
  private static void rightClick(String id) {
    if (id == null) {
      if (info != null) closeInfo();
      return;
    }
    if (id.startsWith("item:")) {
      int i = itemIndex(id.substring(5));
      if (i >= 0) openInfo(null, i, id);
    } else if (id.startsWith("skill:")) {
      LockedSkill locked = LockedSkill.byId(id.substring(6));
      Skill skill = locked != null ? locked : skillOf(id.substring(6));
      if (skill != null) openInfo(skill, open, id);
    }
  }

  public static void release(int button) {
    // Only the left button ends a drag.
    if (dragging != null && button == 0) {
      dragging = null;
      SkillTuning.flush(); // the one commit of a whole drag
      play(ModSounds.WS_BOUND, 1.2f, 0.3f);
    }
  }

  public static void scroll(double amount) {
    // The wheel scrolls the list unless a slider is under the cursor. Within 10 ticks of a list
    // scroll it keeps going to the list even over a slider.
    if (capturesInput() && dragging == null && info == null && maxScroll > 0
        && (!isSlider(hovered) || clock - listScrolledAt < 10)) {
      listTurn += amount;
      // The cast truncates toward zero, so the fraction stays in listTurn. For example, three
      // events of 0.4 give one notch with 0.2 left over.
      int notches = (int) listTurn;
      listTurn -= notches;
      // A positive wheel amount moves the list toward the top.
      if (notches != 0) turnList(-notches);
      return;
    }
    // The slider's wheel remainder starts over whenever the target changes.
    if (!capturesInput() || dragging != null || info != null || !isSlider(hovered) || !hovered.equals(scrolled)) {
      // The remainder is reset whenever the space, a drag, a card or the hovered slider changes.
      scrollTurn = 0;
      scrolled = hovered;
    }
    if (!capturesInput() || dragging != null || info != null || !isSlider(hovered)) return;
    // Fractional wheel deltas add up until they make a whole notch.
    scrollTurn += amount;
    int notches = (int) scrollTurn;
    scrollTurn -= notches;
    // At most five steps per event.
    for (int i = 0; i < Math.min(Math.abs(notches), 5); i++) step(hovered, notches > 0 ? 1 : -1);
  }

  /** Scroll the list by some groups, with a tick sound when it moves. */
  private static void turnList(int groups) {
    // Marks a list scroll, so the wheel keeps scrolling the list for a moment even over a slider.
    listScrolledAt = clock;
    float to = WhiteSpaceRenderer.scrollTo(listScrollTo, groups);
    if (to != listScrollTo) {
      listScrollTo = to;
      if (clock - tickSoundAt >= 1) { // at most one sound per tick
        play(ModSounds.WS_HOVER, 1.0f, 0.18f);
        tickSoundAt = clock;
      }
    }
  }

  /** Cutscene switch knob position, interpolated between ticks. */
  static float switchMotion(float partial) {
    return class_3532.method_16439(partial, SWITCH_KNOB[0], SWITCH_KNOB[1]);
  }

  /** Slider ids: the part after the colon is the skill id. */
  static boolean isSlider(String id) {
    return id != null && (id.startsWith("power:") || id.startsWith("damage:") || id.startsWith("speed:"));
  }

  /**
   * Everything after the first colon is the skill id.
   */
  static Skill sliderSkill(String id) {
    return skillOf(id.substring(id.indexOf(':') + 1));
  }

  /** Set the dragged slider to {@code along} (0…1); NaN is ignored. */
  static void drag(float along) {
    if (dragging == null || Float.isNaN(along)) return;
    Skill skill = sliderSkill(dragging);
    // Without a power range the skill has no sliders, so there is nothing to set.
    if (skill == null || skill.power() == null) return;
    boolean moved = dragging.startsWith("power:")
        ? SkillTuning.setPower(skill, skill.power().at(along))
        : dragging.startsWith("speed:")
            ? SkillTuning.setSpeed(skill, Tuning.SPEED.at(along))
            : SkillTuning.setDamageStep(skill, Math.round(along * (Tuning.DAMAGE_STEPS.length - 1)));
    // The sound plays only when a setter reports an actual change.
    if (moved) moved(along);
  }

  /** One detent along, by key or wheel. */
  private static void step(String id, int dir) {
    Skill skill = sliderSkill(id);
    if (skill == null || skill.power() == null) return;
    boolean moved;
    if (id.startsWith("power:")) {
      moved = SkillTuning.setPower(skill, skill.power().step(SkillTuning.power(skill), dir));
    } else if (id.startsWith("speed:")) {
      moved = SkillTuning.setSpeed(skill, Tuning.SPEED.step(SkillTuning.speed(skill), dir));
    } else {
      moved = SkillTuning.setDamageStep(skill, Tuning.damageStep(SkillTuning.damage(skill)) + dir);
    }
    if (moved) {
      moved(WhiteSpaceRenderer.sliderPosition(id));
      // A drag commits only on release. A key or wheel step commits at once.
      SkillTuning.flush(); // discrete changes are their own commits
    }
  }

  /** Tick sound pitched by the slider position, at most once per tick. */
  private static void moved(float along) {
    movedAt = clock;
    if (clock - tickSoundAt >= 1) {
      // Pitch runs from 0.8 at the slider's start to 1.6 at its end.
      play(ModSounds.WS_HOVER, 0.8f + 0.8f * class_3532.method_15363(along, 0, 1), 0.22f);
      tickSoundAt = clock;
    }
  }

  // ── navigation ────────────────────────────────────────────────────────────

  private static void openItem(int i) {
    float now = clock;
    prev = open;
    prevAt = now;
    open = i;
    // With a previous page, the content waits a moment for it to clear.
    goldAt = now;
    // Example: a switch at clock 30 shows the frame at 30 and the content at 33.
    contentAt = prev >= 0 ? now + 3 : now;
    // A new list starts at the top: the last item's scroll must not strand the next one off-screen.
    listScrollTo = 0; listScrollO = 0; listScroll = 0;
    play(ModSounds.WS_OPEN, 1.0f, 0.45f);
  }

  /** Select a skill if its item is carried, and leave shortly after; refuse it otherwise. */
  private static void choose(Skill skill, String id) {
    // The set is matched by identity. A skill whose set belongs to no collected item gets index −1
    // and is refused.
    int i = ITEMS.indexOf(itemOf(SkillSet.of(skill)));
    if (i >= 0 && carried[i]) {
      ClientSkills.select(skill);
      chosen = id;
      chosenAt = clock;
      // tick() performs the leave once clock reaches this, 4 ticks after the choice.
      outAt = clock + 4;
      return;
    }
    denied = id;
    deniedAt = clock;
    play(ModSounds.WS_DENY, 1.0f, 0.5f);
  }

  // ── information ───────────────────────────────────────────────────────────

  /** An info card: what it shows, and the plate it flew out from. */
  @Environment(EnvType.CLIENT)
  static final class Info {
    final Skill skill;
    final int item;
    final String source;
    final Vector3f from;
    final int fromW, fromH;
    /** Card position from the view at opening, in plate units. */
    final float x, y;
    final int openedAt;
    int closedAt = -1;

    Info(Skill skill, int item, String source, Vector3f from, int fromW, int fromH,
         float x, float y, int openedAt) {
      this.skill = skill; this.item = item; this.source = source; this.from = from;
      this.fromW = fromW; this.fromH = fromH; this.x = x; this.y = y; this.openedAt = openedAt;
    }
  }

  /** Open the info card, flying out from the plate of {@code source}, or from the centre when
   *  there is none. */
  private static void openInfo(Skill skill, int item, String source) {
    WhiteSpaceView.Plate from = WhiteSpaceRenderer.plate(source);
    // Without a source plate the card flies from a fixed point with a 40×20 size.
    Vector3f centre = from != null ? new Vector3f(from.centre) : WhiteSpaceView.onSphere(0, 0, WhiteSpaceView.R);
    int fw = from != null ? from.w : 40, fh = from != null ? from.h : 20;
    // Place the card where the player is looking, within limits.
    class_310 minecraft = class_310.method_1551();
    float yaw = class_3532.method_15393(minecraft.field_1724.method_5705(1.0f) - yaw0);
    float pitch = minecraft.field_1724.method_5695(1.0f);
    // Yaw is scaled by 0.7 and clamped to ±24 before conversion to plate units. Yaw 20° gives 14 /
    // 0.17 ≈ 82.4. Yaw 40° clamps to 24 and gives ≈ 141.2.
    float x = class_3532.method_15363(yaw * 0.7f, -24, 24) / WhiteSpaceView.DEG;
    // Pitch is negated, so looking down puts the card lower.
    float y = class_3532.method_15363(-pitch * 0.7f, -10, 10) / WhiteSpaceView.DEG;
    // The open card becomes the closing one. Any card still closing is replaced, so at most one is
    // ever shown closing.
    if (info != null) { info.closedAt = clock; closing = info; }
    info = new Info(skill, item, source, centre, fw, fh, x, y, clock);
    play(ModSounds.WS_INFO_OPEN, 1.0f, 0.45f);
  }

  private static void closeInfo() {
    if (info == null) return;
    info.closedAt = clock;
    closing = info;
    info = null;
    binding = null; // rebinding needs the card it came from
    play(ModSounds.WS_INFO_CLOSE, 1.0f, 0.4f);
  }

  /** Whether the card shows a skill that is not locked. */
  private static boolean carriedInfo() {
    return info != null && info.skill != null && !(info.skill instanceof LockedSkill);
  }

  // ── rendering ─────────────────────────────────────────────────────────────

  /** Capture the frame for the shatter before the HUD draws. */
  public static void beforeHud() {
    if (state == State.SHATTER) WhiteSpaceMirror.capture();
  }

  public static void render(class_332 graphics, float partial) {
    if (state == State.CLOSED) return;
    WhiteSpaceRenderer.render(graphics, partial);
  }

  /** The view relative to the board: live while the space has the input, frozen afterwards.
   *  Returns {yaw°, pitch°}. */
  static float[] view(float partial) {
    class_746 p = class_310.method_1551().field_1724;
    // Frozen during the warp out and the shatter, or when there is no player.
    if (!capturesInput() || p == null) return new float[] { frozenYaw, frozenPitch };
    return new float[] {
        class_3532.method_15393(p.method_5705(partial) - yaw0),
        p.method_5695(partial),
    };
  }

  /** Limit a mouse turn so the view stays inside the 55°×45° ellipse around the entry view. */
  public static double[] limitTurn(double dx, double dy) {
    class_746 p = class_310.method_1551().field_1724;
    if (p == null || !capturesInput()) return new double[] { dx, dy };
    float yaw = class_3532.method_15393(p.method_36454() - yaw0);
    float pitch = p.method_36455();
    // Predict the turn in degrees and pull it back onto the ellipse if it lands outside.
    double toYaw = yaw + dx * 0.15, toPitch = pitch + dy * 0.15;
    // Normalised distance on the ellipse with 3025 = 55² and 2025 = 45². For example, yaw 60° and
    // pitch 0° gives reach ≈ 1.09, so the turn is scaled back to land at yaw 55°.
    double reach = Math.sqrt(toYaw * toYaw / 3025f + toPitch * toPitch / 2025f);
    if (reach > 1) { toYaw /= reach; toPitch /= reach; }
    return new double[] { (toYaw - yaw) / 0.15, (toPitch - pitch) / 0.15 };
  }

  /** Hover spring of an id, interpolated between ticks; 0 when it has none. */
  static float spring(String id, float partial) {
    float[] v = SPRINGS.get(id);
    return v == null ? 0 : class_3532.method_16439(partial, v[0], v[1]);
  }

  // ── the carried set ───────────────────────────────────────────────────────

  /** Every {@link MagicItem} in the registry, collected once. */
  static List<MagicItem> items() {
    // Collected only while empty. If no registry item is a MagicItem, every call rescans.
    if (ITEMS.isEmpty()) {
      for (class_1792 item : class_7923.field_41178) {
        if (item instanceof MagicItem magic) { ITEMS.add(magic); STACKS.add(new class_1799(magic)); }
      }
      carried = new boolean[ITEMS.size()];
    }
    return ITEMS;
  }

  /** The skill set of item {@code i}. */
  static SkillSet set(int i) { return ITEMS.get(i).skills; }

  /** The item holding exactly this set, compared by identity, or null. */
  private static MagicItem itemOf(SkillSet set) {
    // Compared with ==, so an equal but distinct set matches nothing.
    for (MagicItem item : ITEMS) if (item.skills == set) return item;
    return null;
  }

  static int itemIndex(String setPath) {
    for (int i = 0; i < ITEMS.size(); i++) if (set(i).id.method_12832().equals(setPath)) return i;
    return -1;
  }

  /** A skill of the open page by id, or null. */
  private static Skill skillOf(String id) {
    // Only skills of the open page resolve. Skill plates and sliders all look up through here.
    if (open < 0) return null;
    for (Skill skill : set(open).skills) if (skill.id().equals(id)) return skill;
    return null;
  }

  /** Refresh {@link #carried} from the player's inventory. */
  private static void updateCarried(class_746 p) {
    // Cleared first so items no longer held stop counting.
    Arrays.fill(carried, false);
    for (int slot = 0; slot < p.method_31548().method_5439(); slot++) {
      class_1799 stack = p.method_31548().method_5438(slot);
      if (stack.method_7909() instanceof MagicItem magic) {
        // Items not collected into ITEMS are ignored.
        int i = ITEMS.indexOf(magic);
        if (i >= 0) carried[i] = true;
      }
    }
  }

  private static int firstOpen(class_746 p) {
    // Held items first, then anything carried, then the first page.
    for (class_1799 stack : new class_1799[] { p.method_6047(), p.method_6079() }) {
      if (stack.method_7909() instanceof MagicItem magic && ITEMS.contains(magic)) {
        return ITEMS.indexOf(magic);
      }
    }
    for (int i = 0; i < ITEMS.size(); i++) if (carried[i]) return i;
    // Falls back to page 0 even when nothing is carried.
    return 0;
  }

  /**
   * The second argument is pitch and the third volume, in that order.
   */
  static void play(class_3414 sound, float pitch, float volume) {
    class_310.method_1551().method_1483().method_4873(class_1109.method_4757(sound, pitch, volume));
  }

  // ── aiming ────────────────────────────────────────────────────────────────

  /**
   * The rotation {@code [yaw°, pitch°]} that points the view at a target, or {@code null} when
   * there is no such target.
   *
   * @param id a plate id ({@code skill:…} / {@code item:…}) or {@code "info"} for the card
   */
  public static float[] aim(String id) {
    Vector3f target = WhiteSpaceRenderer.target(id);
    if (target == null) return null;
    float[] view = WhiteSpaceView.aim(target);
    // Pitch is already absolute. Only yaw is made absolute by adding yaw0.
    return new float[] { yaw0 + view[0], view[1] };
  }

  /** As {@link #aim} for a slider, at {@code along} along {@code 0…1}. */
  public static float[] aimSlider(String id, float along) {
    Vector3f target = WhiteSpaceRenderer.sliderPoint(id, along);
    if (target == null) return null;
    float[] view = WhiteSpaceView.aim(target);
    return new float[] { yaw0 + view[0], view[1] };
  }

  // ── read-only state ───────────────────────────────────────────────────────

  /** The slider id being dragged, or none. */
  public static String dragging() { return dragging; }

  /** The id under the cursor, as last picked. */
  public static String hovered() { return hovered; }
  /** The page on show, or null if there is none. */
  public static SkillSet openSet() { return open < 0 || open >= ITEMS.size() ? null : set(open); }
  /**
   * Null both when no card is open and when the card shows an item.
   */
  public static Skill info() { return info == null ? null : info.skill; }
  /** The skill waiting for its key, or none. */
  public static Skill binding() { return binding; }
  /** Current state's name, for the readout. */
  public static String state() { return state.name(); }
  /** How far the skill list can scroll. */
  public static float maxScroll() { return maxScroll; }
  public static float listScroll() { return listScroll; }

  /** Overrides the room the skill list has, for tests. */
  public static void testListRoom(float room) { WhiteSpaceRenderer.roomOverride = room; }
}
