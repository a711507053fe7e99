/*
 * Provides fixed skill entries with no cooldown, duration or default key. Each carries only an id,
 * a title, a colour, a milestone number and the id of the skill it follows. rows merges them into
 * the stellar remote set's list for display, byId finds one by id, and milestoneText formats its
 * milestone.
 */
package cyou.rimuru.shootingstardemo.client.magic;

import cyou.rimuru.shootingstardemo.magic.Skill;
import cyou.rimuru.shootingstardemo.magic.SkillSet;
import cyou.rimuru.shootingstardemo.registry.ModSkills;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Skills the menu shows but the demo does not ship, each locked behind a milestone.
 */
@Environment(EnvType.CLIENT)
public enum LockedSkill implements Skill {
    /**
     * Arguments: id, title, packed RGB colour, milestone, and the id of the row to follow.
     */
    MERIDIAN("meridian", "SS-02 \u00b7 Meridian", 0xFFB347, 40_000, "the_shooting_star"),
    TESSERACT("tesseract", "SS-05 \u00b7 Tesseract", 0x7FF0FF, 30_000, "seven_stars"),
    ORRERY("orrery", "SS-06 \u00b7 Orrery", 0xFFC46B, 50_000, "tesseract");

    private final String id;
    private final String title;
    private final int color;
    private final int milestone;
    /** The id of the skill this one is listed after. */
    private final String after;

    LockedSkill(String id, String title, int color, int milestone, String after) {
        this.id = id;
        this.title = title;
        this.color = color;
        this.milestone = milestone;
        this.after = after;
    }

    @Override
    public String id() {
        return id;
    }

    @Override
    public String tier() {
        return "The Shooting Star";
    }

    @Override
    public String title() {
        return title;
    }

    @Override
    public int color() {
        return color;
    }

    /**
     * Cooldown, duration and default key are all 0 for every entry.
     */
    @Override
    public int cooldown() {
        return 0;
    }

    @Override
    public int duration() {
        return 0;
    }

    @Override
    public int defaultKey() {
        return 0;
    }

    /** The rows to draw: the set's skills with the locked ones inserted after their predecessors. */
    static List<Skill> rows(SkillSet set) {
        // Any other set gets its own list back, not a copy.
        if (set != ModSkills.STELLAR_REMOTE) return set.skills;

        // Copied so the insertions below leave set.skills unchanged.
        List<Skill> rows = new ArrayList<>(set.skills);
        for (LockedSkill locked : values()) {
            // If no row has the matching id, the entry goes to the top.
            int at = 0;
            for (int i = 0; i < rows.size(); i++) {
                // The scan runs to the end, so the last match wins. Because entries are inserted
                // in declaration order, ORRERY can follow TESSERACT, which has already been added.
                if (rows.get(i).id().equals(locked.after)) at = i + 1;
            }
            rows.add(at, locked);
        }
        return rows;
    }

    static LockedSkill byId(String id) {
        for (LockedSkill locked : values()) {
            if (locked.id.equals(id)) return locked;
        }
        // Returns null for an id that matches no entry.
        return null;
    }

    String milestoneText() {
        // Groups thousands with commas under Locale.ROOT: 40000 becomes "40,000".
        return String.format(Locale.ROOT, "%,d", milestone);
    }
}
