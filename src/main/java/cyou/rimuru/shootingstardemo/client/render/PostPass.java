package cyou.rimuru.shootingstardemo.client.render;

import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** One full-screen pass: the post program to run, by name, and the callback that feeds it its
 * own uniforms and textures. */
@Environment(EnvType.CLIENT)
public record PostPass(String program, Consumer<Uniforms> uniforms) {
}
