// Stand-in for Minecraft's BakedModel (class_1087): an item model ready to draw. A builtin model is drawn by code (the
// item's registered builtin renderer); a generated one is its layer0 texture as a flat front and back face, one
// sixteenth of a block thick, across the unit square.
package net.minecraft;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class class_1087 {
    private final class_2960 texture;

    /** Host: a generated model of the texture at id (textures/... .png), or a builtin one when texture is null. */
    class_1087(class_2960 texture) {
        this.texture = texture;
    }

    public boolean builtin() {
        return texture == null;
    }

    public class_2960 texture() {
        return texture;
    }

    /** Host: writes the two faces into buffer with the given pose. */
    void emit(class_4587.class_4665 pose, class_4588 buffer, int light, int overlay) {
        face(pose, buffer, light, overlay, 8.5F / 16F, 1);
        face(pose, buffer, light, overlay, 7.5F / 16F, -1);
    }

    private static void face(class_4587.class_4665 pose, class_4588 buffer, int light, int overlay, float z, int facing) {
        Matrix4f position = pose.method_23761();
        Matrix3f normal = pose.method_23762();
        float[][] corners = { { 0, 0 }, { 1, 0 }, { 1, 1 }, { 0, 1 } };
        for (int i = 0; i < 4; i++) {
            // The back face runs its corners the other way round so it faces outward too.
            float[] c = corners[facing > 0 ? i : 3 - i];
            buffer.method_22918(position, c[0], c[1], z).method_39415(-1).method_22913(c[0], 1 - c[1])
                    .method_22922(overlay).method_22916(light).method_23763(normal, 0, 0, facing).method_1344();
        }
    }
}
