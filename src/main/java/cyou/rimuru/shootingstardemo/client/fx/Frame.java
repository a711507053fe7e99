package cyou.rimuru.shootingstardemo.client.fx;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_310;

/**
 * Per-frame render context handed to every {@link SpellFx}: the client, the partial tick
 * and the camera position.
 */
@Environment(EnvType.CLIENT)
public record Frame(class_310 minecraft, float partial, class_243 camera) {
    public class_243 rel(class_243 pos) {
        // Camera-relative position, for drawing with the camera at the origin.
        return pos.method_1020(camera);
    }
}
