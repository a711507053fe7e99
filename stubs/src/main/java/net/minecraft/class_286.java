// Stand-in for Minecraft's BufferRenderer (class_286): draws a finished buffer with the current shader, its matrices,
// colour and sampler textures on the GL context (quads as two triangles each). Nothing is drawn without a shader.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;
import java.util.List;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryUtil;

public final class class_286 {
    private static final int[] QUAD = { 0, 1, 2, 2, 3, 0 };
    private static int vao;
    private static int vbo;

    private class_286() {
    }

    public static void method_43433(class_287.class_7433 buffer) {
        class_5944 shader = RenderSystem.getShader();
        List<class_287.Vertex> vertices = buffer.vertices();
        if (shader == null || vertices.isEmpty()) {
            return;
        }
        class_293 format = buffer.format();
        // The buffer's draw mode is ignored and every buffer is drawn as quads, with each group of
        // four vertices copied out as two triangles. Any leftover vertices are dropped: 10
        // vertices give 10 / 4 * 6 = 12 triangle vertices, and the last two are lost. Minecraft
        // honours the mode (lines, triangles, strips and so on) and draws quads through a shared
        // index buffer rather than by copying vertices.
        int count = vertices.size() / 4 * 6;
        ByteBuffer data = MemoryUtil.memAlloc(count * format.stride());
        try {
            for (int i = 0; i < count; i++) {
                put(data, format, vertices.get(i / 6 * 4 + QUAD[i % 6]));
            }
            data.flip();
            if (vao == 0) {
                vao = GL30.glGenVertexArrays();
                vbo = GL15.glGenBuffers();
            }
            GL30.glBindVertexArray(vao);
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo);
            GL15.glBufferData(GL15.GL_ARRAY_BUFFER, data, GL15.GL_STREAM_DRAW);
        } finally {
            MemoryUtil.memFree(data);
        }
        int offset = 0;
        List<class_293.Element> elements = format.elements();
        for (int i = 0; i < elements.size(); i++) {
            class_293.Element e = elements.get(i);
            GL20.glEnableVertexAttribArray(i);
            if (e.type() == GL11.GL_SHORT) {
                GL30.glVertexAttribIPointer(i, e.count(), e.type(), format.stride(), offset);
            } else {
                GL20.glVertexAttribPointer(i, e.count(), e.type(), e.normalized(), format.stride(), offset);
            }
            offset += e.bytes();
        }
        shader.bind();
        GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, count);
        GL20.glUseProgram(0);
        GL30.glBindVertexArray(0);
    }

    private static void put(ByteBuffer data, class_293 format, class_287.Vertex v) {
        for (class_293.Element e : format.elements()) {
            switch (e.name()) {
                case "Position" -> data.putFloat(v.pos().x).putFloat(v.pos().y).putFloat(v.pos().z);
                case "UV0" -> data.putFloat(v.u()).putFloat(v.v());
                case "Color" -> data.put((byte) (v.color() >> 16)).put((byte) (v.color() >> 8)).put((byte) v.color())
                        .put((byte) (v.color() >>> 24));
                case "UV1" -> data.putShort((short) v.overlay()).putShort((short) (v.overlay() >> 16));
                case "UV2" -> data.putShort((short) v.light()).putShort((short) (v.light() >> 16));
                default -> data.put((byte) (v.normal().x * 127)).put((byte) (v.normal().y * 127))
                        .put((byte) (v.normal().z * 127)).put((byte) 0);
            }
        }
    }
}
