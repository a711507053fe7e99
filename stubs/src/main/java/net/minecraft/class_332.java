// Stand-in for Minecraft's DrawContext (class_332): the GUI's drawing calls, each recorded in order (with the pose and
// shader colour it was made under) so that what a frame drew can be read back.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.systems.RenderSystem;

import org.joml.Matrix4f;

public class class_332 {
    private final int width;
    private final int height;
    private final class_4587 matrices = new class_4587();
    private final List<Draw> draws = new ArrayList<>();

    /** Host: a context for a GUI of width x height scaled pixels. */
    public class_332(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int method_51421() {
        return width;
    }

    public int method_51443() {
        return height;
    }

    public class_4587 method_51448() {
        return matrices;
    }

    /** Draws are recorded as they are made, so no batch waits to be drawn. */
    public void method_51452() {
    }

    public void method_51422(float r, float g, float b, float a) {
        RenderSystem.setShaderColor(r, g, b, a);
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        draws.add(new Fill(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color, pose()));
    }

    /** A one-pixel outline of the rectangle. */
    public void method_49601(int x, int y, int width, int height, int color) {
        draws.add(new Border(x, y, width, height, color, pose()));
    }

    public int method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        draws.add(new Text(text, x, y, color, shadow, pose()));
        return x + font.method_1727(text) + (shadow ? 1 : 0);
    }

    public int method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        return method_51433(font, text.getString(), x, y, color, shadow);
    }

    public void method_25300(class_327 font, String text, int centerX, int y, int color) {
        method_51433(font, text, centerX - font.method_1727(text) / 2, y, color, true);
    }

    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        method_25300(font, text.getString(), centerX, y, color);
    }

    public void method_35719(class_327 font, class_5481 text, int centerX, int y, int color) {
        method_25300(font, text.string(), centerX, y, color);
    }

    /** The texture's region (u, v, width, height) at 1:1. */
    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height,
                             int textureWidth, int textureHeight) {
        method_25293(texture, x, y, width, height, u, v, width, height, textureWidth, textureHeight);
    }

    /** The texture's region (u, v, regionWidth, regionHeight) stretched over width x height. */
    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v,
                             int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        draws.add(new Texture(texture, x, y, width, height, u, v, regionWidth, regionHeight, textureWidth,
                textureHeight, RenderSystem.getShaderColor().clone(), pose()));
    }

    public void method_51427(class_1799 stack, int x, int y) {
        draws.add(new Item(stack, x, y, pose()));
    }

    private Matrix4f pose() {
        return new Matrix4f(matrices.method_23760().method_23761());
    }

    /** Host: the recorded draws of one kind, in order. */
    public <T extends Draw> List<T> draws(Class<T> kind) {
        return draws.stream().filter(kind::isInstance).map(kind::cast).toList();
    }

    public sealed interface Draw permits Fill, Border, Text, Texture, Item {
    }

    public record Fill(int x1, int y1, int x2, int y2, int color, Matrix4f pose) implements Draw {
    }

    public record Border(int x, int y, int width, int height, int color, Matrix4f pose) implements Draw {
    }

    public record Text(String text, int x, int y, int color, boolean shadow, Matrix4f pose) implements Draw {
    }

    /** color is the shader colour (r, g, b, a) the texture was tinted with. */
    public record Texture(class_2960 texture, int x, int y, int width, int height, float u, float v, int regionWidth,
                          int regionHeight, int textureWidth, int textureHeight, float[] color, Matrix4f pose)
            implements Draw {
    }

    public record Item(class_1799 stack, int x, int y, Matrix4f pose) implements Draw {
    }
}
