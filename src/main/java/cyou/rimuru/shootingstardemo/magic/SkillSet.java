package cyou.rimuru.shootingstardemo.magic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

/** A registered group of skills sharing one cast handler. */
public final class SkillSet {
    /**
     * Cast handler: {@code (player, skill, tuning) -> cast succeeded}. Returning false = canceled
     * — no cooldown, no cooldown sync.
     */
    @FunctionalInterface
    public interface Caster<S extends Skill> {
        boolean cast(class_3222 player, S skill, Tuning tuning);
    }

    private static final List<SkillSet> SETS = new ArrayList<>();
    private static final List<Skill> ALL = new ArrayList<>();
    private static final Map<Skill, SkillSet> OWNER = new IdentityHashMap<>();
    private static final Map<Skill, Integer> INDEX = new IdentityHashMap<>();

    public final class_2960 id;
    public final int accent;
    public final List<Skill> skills;

    private final Caster<Skill> caster;

    /** Don't call directly — declare with {@code public static final SkillSet X = register(...)}. */
    private SkillSet(class_2960 id, int accent, List<Skill> skills, Caster<Skill> caster) {
        this.id = id;
        this.accent = accent;
        this.skills = skills;
        this.caster = caster;
    }

    /**
     * Registers a set and its skills, giving each skill the next global index. A skill may belong
     * to only one set.
     */
    @SuppressWarnings("unchecked")
    public static <S extends Skill> SkillSet register(class_2960 id, int accent, S[] skills, Caster<S> caster) {
        SkillSet set = new SkillSet(id, accent, List.of(skills), (p, s, t) -> caster.cast(p, (S) s, t));
        for (Skill s : set.skills) {
            if (OWNER.putIfAbsent(s, set) != null)
                throw new IllegalStateException("Skill " + s.id() + " already belongs to a set");
            INDEX.put(s, ALL.size());
            ALL.add(s);
        }
        SETS.add(set);
        return set;
    }

    public static List<SkillSet> all() { return Collections.unmodifiableList(SETS); }
    public static int skillCount() { return ALL.size(); }
    public static Skill byIndex(int index) { return index >= 0 && index < ALL.size() ? ALL.get(index) : null; }
    public static int indexOf(Skill skill) { return INDEX.get(skill); }
    public static SkillSet of(Skill skill) { return OWNER.get(skill); }

    /** Cast via the set's handler. */
    boolean cast(class_3222 player, Skill skill, Tuning tuning) {
        return caster.cast(player, skill, tuning);
    }

    /** Texture id of {@code skill}'s art under this set. */
    public class_2960 art(Skill skill) {
        return new class_2960(id.method_12836(), "skill/" + id.method_12832() + "/" + skill.id());
    }

    /** The translation key of this skill's key binding. */
    public String keyName(Skill skill) {
        return "key." + id.method_12836() + "." + id.method_12832() + "." + skill.id();
    }

    /** Translatable description of the skill. */
    public class_2561 description(Skill skill) {
        return class_2561.method_43471("skill." + id.method_12836() + "." + id.method_12832() + "." + skill.id() + ".desc");
    }
}
