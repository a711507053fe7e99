package cyou.rimuru.shootingstardemo.client;

import cyou.rimuru.shootingstardemo.ShootingStarDemo;
import cyou.rimuru.shootingstardemo.client.render.GpuCheck;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Tells the player, once per effect, when a spell's effects failed.
 *
 * <p>Reports are queued on the client thread and shown from the next client tick once a player
 * exists. Each failing effect is named once per session.
 */
@Environment(EnvType.CLIENT)
public final class EffectProblems {

    /** Effects already reported this session, by name. */
    private static final Set<String> REPORTED = new LinkedHashSet<>();

    /** Names waiting to be told to the player. */
    private static final List<String> PENDING = new ArrayList<>();

    private EffectProblems() {
    }

    /** Hands the report to the client thread; ignored if the problem is already known. */
    public static void report(String what, String detail) {
        // Every read and write of REPORTED and PENDING runs on the client thread through execute,
        // so the unsynchronised collections need no locking. report itself may be called from any
        // thread.
        class_310.method_1551().execute(() -> {
            // add returns false for a name already seen, so each effect is logged and queued at
            // most once. Nothing here ever clears REPORTED.
            if (!REPORTED.add(what)) {
                return;
            }
            ShootingStarDemo.LOGGER.warn("Spell effect problem: {} ({})", what, detail);
            PENDING.add(what);
        });
    }

    /** Called from the client tick, on the client thread. */
    public static void tick(class_310 minecraft) {
        // Reports wait while there is no player and are shown together once one exists.
        if (PENDING.isEmpty() || minecraft.field_1724 == null) {
            return;
        }
        String card = GpuCheck.result().renderer();
        // One message lists every pending name, joined with ", ", together with the renderer name
        // from GpuCheck.
        minecraft.field_1724.method_7353(
                class_2561.method_43469("gui.shooting_star_demo.effects_failed",
                        card, String.join(", ", PENDING))
                        .method_27692(class_124.field_1065), false);
        PENDING.clear();
    }
}
