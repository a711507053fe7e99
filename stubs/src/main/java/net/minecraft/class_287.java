// Stand-in for Minecraft's BufferBuilder (class_287): collects the vertices of one draw; method_1326 hands them over
// as a class_7433 for class_286 to draw.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class class_287 implements class_4588 {
    /** One finished vertex; colour is packed ARGB, overlay and light are packed as the host packs them. */
    public record Vertex(Vector3f pos, float u, float v, int color, int overlay, int light, Vector3f normal) {
    }

    /** A finished draw: its format, mode and vertices. */
    public record class_7433(class_293 format, class_293.class_5596 mode, List<Vertex> vertices) {
    }

    private final List<Vertex> vertices = new ArrayList<>();
    private class_293 format = class_290.field_1575;
    private class_293.class_5596 mode = class_293.class_5596.field_27382;
    private boolean building;
    private Vector3f pos;
    private Vector3f normal = new Vector3f();
    private float u;
    private float v;
    private int color = -1;
    private int overlay;
    private int light;

    public class_287(int initialCapacity) {
    }

    public void method_1328(class_293.class_5596 mode, class_293 format) {
        if (building) {
            throw new IllegalStateException("Already building!");
        }
        building = true;
        this.mode = mode;
        this.format = format;
        vertices.clear();
    }

    public class_7433 method_1326() {
        if (!building) {
            throw new IllegalStateException("Not building!");
        }
        building = false;
        return new class_7433(format, mode, List.copyOf(vertices));
    }

    /** Host: the vertices given so far (tests read what a renderer wrote). */
    public List<Vertex> vertices() {
        return vertices;
    }

    @Override
    public class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
        pos = matrix.transformPosition(x, y, z, new Vector3f());
        return this;
    }

    @Override
    public class_4588 method_1336(int red, int green, int blue, int alpha) {
        color = (alpha & 255) << 24 | (red & 255) << 16 | (green & 255) << 8 | blue & 255;
        return this;
    }

    @Override
    public class_4588 method_22913(float u, float v) {
        this.u = u;
        this.v = v;
        return this;
    }

    @Override
    public class_4588 method_22922(int overlay) {
        this.overlay = overlay;
        return this;
    }

    @Override
    public class_4588 method_22916(int light) {
        this.light = light;
        return this;
    }

    @Override
    public class_4588 method_23763(Matrix3f matrix, float x, float y, float z) {
        normal = matrix.transform(x, y, z, new Vector3f()).normalize();
        return this;
    }

    @Override
    public void method_1344() {
        vertices.add(new Vertex(pos, u, v, color, overlay, light, normal));
        color = -1;
    }
}
