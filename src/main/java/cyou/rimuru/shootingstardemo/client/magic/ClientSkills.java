/*
 * Holds the client's copy of skill-casting state in static fields: the armed skill of each skill
 * set, two parallel cooldown arrays indexed by SkillSet.indexOf, and a count of ticks since the
 * last selection. apply replaces both arrays from a server payload, and tick lowers each remaining
 * value and advances the counter once per call. The query methods bounds-check against the current
 * arrays, so an index past the last payload reads as ready. select stores the choice, restarts the
 * counter and, when a player exists, plays a pitched sound and shows the skill's title.
 */
package cyou.rimuru.shootingstardemo.client.magic;

import cyou.rimuru.shootingstardemo.magic.Skill;
import cyou.rimuru.shootingstardemo.magic.SkillSet;
import cyou.rimuru.shootingstardemo.net.CooldownPayload;
import cyou.rimuru.shootingstardemo.registry.ModSounds;

import java.util.IdentityHashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3419;

/**
 * Client-side cast state: which skill each skill set has armed, the server's cooldowns, and how
 * long ago the selection last changed.
 */
@Environment(EnvType.CLIENT)
public final class ClientSkills {
    /**
     * Keys are compared by reference. A set without an entry reports its first skill as selected.
     */
    private static final Map<SkillSet, Skill> SELECTED = new IdentityHashMap<>();
    /**
     * Starts empty, so every skill reads as ready until the first apply. After apply it always has
     * the same length as total.
     */
    private static int[] remaining = new int[0];
    private static int[] total = new int[0];
    /**
     * Starts at the same cap that tick stops at, so before any select it reads as long ago and the
     * increment can never overflow.
     */
    private static int sinceSelect = Integer.MAX_VALUE / 2;

    private ClientSkills() {
    }

    public static Skill selected(SkillSet set) {
        // The default is evaluated on every call, so a set with no skills throws here even when a
        // selection is stored.
        return SELECTED.getOrDefault(set, set.skills.get(0));
    }

    public static void select(Skill skill) {
        SkillSet set = SkillSet.of(skill);
        SELECTED.put(set, skill);
        sinceSelect = 0;

        class_1657 player = class_310.method_1551().field_1724;
        if (player != null) {
            // Pitch rises 0.05 per position in the set: the skill at index 2 plays at 1.0, at
            // volume 0.8.
            player.method_37908().method_8486(player.method_23317(), player.method_23318(), player.method_23321(),
                ModSounds.STAFF_SELECT, class_3419.field_15248, 0.8F,
                0.9F + set.skills.indexOf(skill) * 0.05F, false);
            player.method_7353(class_2561.method_43470("✦ " + skill.title()).method_27694(s -> s.method_36139(skill.color())), true);
        }
    }

    /** The skill the selector lands on next. */
    public static Skill next(SkillSet set) {
        // Wraps to the start: with three skills and index 2 armed, (2 + 1) % 3 gives 0.
        return set.skills.get((set.skills.indexOf(selected(set)) + 1) % set.skills.size());
    }

    public static int remaining(Skill skill) {
        int index = SkillSet.indexOf(skill);
        // Indexes the last payload didn't cover count as no cooldown.
        return index < remaining.length ? remaining[index] : 0;
    }

    public static float recharging(Skill skill) {
        int index = SkillSet.indexOf(skill);
        if (index >= remaining.length) return 0;
        // Fraction of the cooldown left, capped at 1: 30 remaining of 60 gives 0.5. After apply,
        // total has the same length and holds values of at least 1, so the division is never by
        // zero.
        return Math.min(1F, remaining[index] / (float) total[index]);
    }

    public static int rechargeTicks(Skill skill) {
        int index = SkillSet.indexOf(skill);
        // Before any payload covers this index, the skill's own cooldown is used.
        return index < total.length ? total[index] : skill.cooldown();
    }

    public static int sinceSelect() {
        return sinceSelect;
    }

    public static void apply(CooldownPayload payload) {
        // Cloned because tick decrements this array in place.
        remaining = payload.remaining().clone();

        total = new int[remaining.length];
        for (int i = 0; i < total.length; i++) {
            // Missing entries and values below 1 become 1, so a total of 0 is stored as 1.
            total[i] = Math.max(1, i < payload.total().length ? payload.total()[i] : 1);
        }
    }

    /** Counts the cooldowns down. */
    public static void tick() {
        for (int i = 0; i < remaining.length; i++) {
            if (remaining[i] > 0) remaining[i]--;
        }

        if (sinceSelect < Integer.MAX_VALUE / 2) sinceSelect++;
    }
}
