// Stand-in for Minecraft's VertexConsumer (class_4588): takes a vertex's attributes one call at a time.
package net.minecraft;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public interface class_4588 {
    /** Starts a vertex at (x, y, z) carried through the position matrix. */
    class_4588 method_22918(Matrix4f matrix, float x, float y, float z);

    class_4588 method_1336(int red, int green, int blue, int alpha);

    default class_4588 method_22915(float red, float green, float blue, float alpha) {
        return method_1336((int) (red * 255F), (int) (green * 255F), (int) (blue * 255F), (int) (alpha * 255F));
    }

    default class_4588 method_39415(int argb) {
        return method_1336(argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >>> 24);
    }

    class_4588 method_22913(float u, float v);

    class_4588 method_22922(int overlay);

    class_4588 method_22916(int light);

    /** The normal (x, y, z) carried through the normal matrix and normalized. */
    class_4588 method_23763(Matrix3f matrix, float x, float y, float z);

    /** Ends the vertex. */
    void method_1344();
}
