package cyou.rimuru.shootingstardemo.client.render;

import cyou.rimuru.shootingstardemo.client.fx.FxManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Builds the spell effects' post programs before play, a slice per frame, so the first cast does
 * not stall on the driver — and so a driver that rejects one is found at the title screen. */
@Environment(EnvType.CLIENT)
public final class ShaderWarmup {

    /** Every program the effects' passes run, and the composite over them. */
    private static final List<String> PROGRAMS = List.of("star_gun", "star_rays", "star_space", "star_beam",
            "gungnir_space", "gungnir_mech", "gungnir_world", "stars_space", "stars_world", PostFxRenderer.SCREEN);

    private static final List<String> BROKEN = new ArrayList<>();
    private static int warmed;
    private static boolean offered;

    private ShaderWarmup() {}

    /** True the first time only: the title screen the warm-up hands back to must not start it again. */
    public static boolean offer() {
        if (offered) return false;
        offered = true;
        return true;
    }

    public static List<String> programs() {
        return PROGRAMS;
    }

    /** Builds programs until the budget is spent; at least one per call, so every frame advances. */
    public static void step(long budgetNanos) {
        long start = System.nanoTime();
        while (!done()) {
            String name = PROGRAMS.get(warmed);
            if (!FxManager.warmShader(name)) BROKEN.add(name);
            warmed++;
            if (System.nanoTime() - start >= budgetNanos) return;
        }
    }

    /** How many programs are handled, built or rejected. */
    public static int warmed() {
        return warmed;
    }

    /** The program built next. */
    public static String current() {
        return done() ? "" : PROGRAMS.get(warmed);
    }

    public static boolean done() {
        return warmed >= PROGRAMS.size();
    }

    /** The programs the driver rejected. */
    public static List<String> broken() {
        return Collections.unmodifiableList(BROKEN);
    }
}
