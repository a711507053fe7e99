package cyou.rimuru.shootingstardemo.client.fx;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_4587;

/**
 * Coordinate convention for everything this mod draws over the game screen:
 * a space of fixed height, scaled to the actual screen height.
 */
@Environment(EnvType.CLIENT)
public final class Overlay {

    /** The height of the space, in its own pixels. */
    static final float HEIGHT = 710f;

    private static float scale = 1f;
    private static int depth;

    private Overlay() {
    }

    /** Enter the space. Nests: only the outermost call measures the screen. */
    public static void begin(class_332 g) {
        // Every begin() must be paired with an end(). The depth counter is what lets nested calls
        // share one scale.
        class_4587 pose = g.method_51448();
        pose.method_22903();
        // Nested calls are already inside the outermost one's scale.
        if (depth++ == 0) {
            scale = g.method_51443() / HEIGHT;
            pose.method_22905(scale, scale, 1f);
        }
    }

    public static void end(class_332 g) {
        g.method_51448().method_22909();
        if (--depth == 0) {
            // Outside any begin(), width() and height() return raw screen units.
            scale = 1f;
        }
    }

    /** Width of the space, in its own pixels. */
    public static int width(class_332 g) {
        // Example: a screen 355 tall gives scale 0.5, so a width of 640 reads as 1280. ceil covers
        // the full edge.
        return (int) Math.ceil(g.method_51421() / scale);
    }

    public static int height(class_332 g) {
        return (int) Math.ceil(g.method_51443() / scale);
    }
}
