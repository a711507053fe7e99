package cyou.rimuru.shootingstardemo.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;

/** Sink for the uniforms and samplers a shader is fed. Callers pass primitives or a
 * {@code float[]}, never backend-specific vector or matrix types. */
@Environment(EnvType.CLIENT)
public interface Uniforms {

    void f1(String name, float x);
    void f2(String name, float x, float y);
    void f3(String name, float x, float y, float z);
    void f4(String name, float x, float y, float z, float w);
    void vec4s(String name, float[] v);

    /** Bind a texture, by its id, to a sampler. */
    void texture(String sampler, String id);

    /** Bind a raw GL texture id to a sampler. Does nothing by default. */
    default void glTexture(String sampler, int glId) {}

    /** Bind recorded data from {@code delaySeconds} ago to a sampler. Does nothing by default. */
    default void tape(String sampler, float delaySeconds) {}

    default void v3(String name, class_243 v) { f3(name, (float) v.field_1352, (float) v.field_1351, (float) v.field_1350); }
}
