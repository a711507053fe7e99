/*
 * Registers a single skill set, used by the remote item, under the id stellar_remote. It holds
 * every StarSkill value and the 0xFF3348 value, with StarEngine::cast passed as its callback;
 * registration runs when the class is first loaded.
 */
package cyou.rimuru.shootingstardemo.registry;

import cyou.rimuru.shootingstardemo.magic.SkillSet;
import cyou.rimuru.shootingstardemo.star.StarEngine;
import cyou.rimuru.shootingstardemo.star.StarSkill;

import net.minecraft.class_2960;

public final class ModSkills {

    public static final SkillSet STELLAR_REMOTE = SkillSet.register(
            id("stellar_remote"), 0xFF3348, StarSkill.values(), StarEngine::cast);

    private ModSkills() {
    }

    /** Touches the class so its registrations run. */
    public static void init() {
    }

    private static class_2960 id(String path) {
        return new class_2960("shooting_star_demo", path);
    }
}
