package cyou.rimuru.shootingstardemo.client.cinematic;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * One shot of a cutscene: a camera path used from {@code start} to {@code end},
 * blended from the outgoing shot over {@code blendIn} ticks (0 = a hard cut).
 */
@Environment(EnvType.CLIENT)
public record Shot(int start, int end, int blendIn, Path path) {

    /**
     * A camera path sampled in the subject's space. {@code p} is the progress through
     * the shot; {@code partial} is the frame's render partial tick.
     */
    @FunctionalInterface
    @Environment(EnvType.CLIENT)
    public interface Path {
        /**
         * p runs from 0 at start to 1 at end. Paths should read the frame position through
         * subject.feet(partial).
         */
        CameraPose pose(Subject subject, float partial, float p);
    }

    /**
     * A hard cut: no blend from the previous shot.
     */
    public static Shot cut(int start, int end, Path path) {
        return new Shot(start, end, 0, path);
    }

    /**
     * A shot that blends in from the previous one over {@code blendIn} ticks.
     */
    public static Shot sweep(int start, int end, int blendIn, Path path) {
        // blendIn is stored unchanged; passing 0 makes this the same as cut.
        return new Shot(start, end, blendIn, path);
    }
}
