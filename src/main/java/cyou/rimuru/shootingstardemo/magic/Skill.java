package cyou.rimuru.shootingstardemo.magic;

/** A skill: its id, names, color, cooldown and key. */
public interface Skill {
    String id();
    String tier();
    String title();
    int color();

    /** Cooldown in ticks (20 = 1 second). */
    int cooldown();

    /** Effect duration in ticks. */
    int duration();

    /** Default key (GLFW code). */
    int defaultKey();

    /** Whether the effect locks onto a target. Defaults to {@code false}. */
    default boolean locksTarget() { return false; }

    /** The adjustable power range of this skill, or {@code null} for a skill with nothing to scale. */
    default Power power() { return null; }
}
