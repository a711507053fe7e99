package cyou.rimuru.shootingstardemo.magic;

import cyou.rimuru.shootingstardemo.net.CooldownPayload;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/** Server-side spell casting with per-player cooldowns. */
public final class Casting {

    private static final Map<UUID, long[]> READY_AT = new HashMap<>();

    /** Shortened cooldown for players in creative mode: 20 ticks = 1 second, so spells can be
     * tested repeatedly. Other players keep each skill's own cooldown. */
    private static final int CREATIVE_COOLDOWN = 20;

    private Casting() {}

    /** Handles a cast request from the client; the tuning is clamped to the skill first. */
    public static void request(class_3222 player, int index, float power, float damage, float speed) {
        Skill skill = SkillSet.byIndex(index);
        if (skill == null) return;
        cast(player, skill, new Tuning(power, damage, speed).clampFor(skill));
    }

    public static void cast(class_3222 player, Skill skill) {
        cast(player, skill, Tuning.initial(skill));
    }

    public static void cast(class_3222 player, Skill skill, Tuning tuning) {
        SkillSet set = SkillSet.of(skill);
        // Must be alive and not spectating to cast.
        if (set == null || !player.method_5805() || player.method_7325()) return;
        // Must be holding the item of this skill's set; otherwise the request is silently ignored.
        if (!MagicItem.holds(player, set)) return;
        // Check the per-player cooldown.
        int index = SkillSet.indexOf(skill);
        long now = player.method_37908().method_8510();
        long[] ready = readyAt(player);
        if (now < ready[index]) {
            deny(player, skill.title() + " is recharging — " + ((ready[index] - now) + 19) / 20 + "s");
            return;
        }
        // The set's caster performs the cast.
        if (!set.cast(player, skill, tuning)) return; // canceled: no cooldown
        // Set this player's cooldown to the end tick (creative → shortened to 1 second).
        ready[index] = now + (player.method_7337() ? CREATIVE_COOLDOWN : skill.cooldown());
        syncCooldowns(player);
    }

    /** Ticks until the skill is ready again for the player (0 when ready). */
    public static int remaining(class_3222 player, Skill skill) {
        return (int) Math.max(0L, readyAt(player)[SkillSet.indexOf(skill)] - player.method_37908().method_8510());
    }

    public static void deny(class_3222 player, String message) {
        player.method_7353(class_2561.method_43470(message).method_27692(class_124.field_1064), true);
    }

    // === cooldown sync (server → client) ===

    /** Sends this player's cooldowns to their client so the HUD can show them. */
    public static void syncCooldowns(class_3222 player) {
        long now = player.method_37908().method_8510();
        long[] ready = readyAt(player);
        int[] remaining = new int[ready.length];
        int[] total = new int[ready.length];
        for (int i = 0; i < ready.length; i++) {
            remaining[i] = (int) Math.max(0L, ready[i] - now);
            total[i] = player.method_7337() ? CREATIVE_COOLDOWN : SkillSet.byIndex(i).cooldown();
        }
        ServerPlayNetworking.send(player, new CooldownPayload(remaining, total));
    }

    public static void clear() {
        READY_AT.clear();
    }

    private static long[] readyAt(class_3222 player) {
        return READY_AT.computeIfAbsent(player.method_5667(), id -> new long[SkillSet.skillCount()]);
    }
}
