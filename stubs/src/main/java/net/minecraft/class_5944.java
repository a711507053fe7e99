// Stand-in for Minecraft's ShaderProgram (class_5944): a core shader read from shaders/core/<name>.json and the vertex
// and fragment sources it names, compiled and linked on the GL context with the vertex format's attributes bound by
// name. The samplers it lists take the shader textures in order; the ModelViewMat, ProjMat and ColorModulator
// uniforms it lists take the render state's matrices and colour.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;
import org.lwjgl.system.MemoryStack;

public class class_5944 {
    private final String name;
    private final int program;
    private final List<String> samplers = new ArrayList<>();
    private final Set<String> uniforms = new HashSet<>();

    /** Host: loads, compiles and links the core shader id; a missing file or a GLSL error is an IOException. */
    public class_5944(class_5912 resources, class_2960 id, class_293 format) throws IOException {
        name = id.toString();
        JsonObject json = JsonParser.parseString(read(resources, id, ".json")).getAsJsonObject();
        int vertex = compile(GL20.GL_VERTEX_SHADER, read(resources, class_2960.parse(json.get("vertex").getAsString()), ".vsh"));
        int fragment = compile(GL20.GL_FRAGMENT_SHADER,
                read(resources, class_2960.parse(json.get("fragment").getAsString()), ".fsh"));
        program = GL20.glCreateProgram();
        GL20.glAttachShader(program, vertex);
        GL20.glAttachShader(program, fragment);
        for (int i = 0; i < format.elements().size(); i++) {
            GL20.glBindAttribLocation(program, i, format.elements().get(i).name());
        }
        GL20.glLinkProgram(program);
        GL20.glDeleteShader(vertex);
        GL20.glDeleteShader(fragment);
        if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
            String log = GL20.glGetProgramInfoLog(program);
            GL20.glDeleteProgram(program);
            throw new IOException("Could not link shader " + name + ": " + log);
        }
        if (json.has("samplers")) {
            for (JsonElement sampler : json.getAsJsonArray("samplers")) {
                samplers.add(sampler.getAsJsonObject().get("name").getAsString());
            }
        }
        if (json.has("uniforms")) {
            for (JsonElement uniform : json.getAsJsonArray("uniforms")) {
                uniforms.add(uniform.getAsJsonObject().get("name").getAsString());
            }
        }
    }

    private static String read(class_5912 resources, class_2960 id, String extension) throws IOException {
        try (InputStream in = resources.open(new class_2960(id.method_12836(),
                "shaders/core/" + id.method_12832() + extension))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private int compile(int type, String source) throws IOException {
        int shader = GL20.glCreateShader(type);
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
            String log = GL20.glGetShaderInfoLog(shader);
            GL20.glDeleteShader(shader);
            throw new IOException("Could not compile shader " + name + ": " + log);
        }
        return shader;
    }

    /** Host: makes the program current with the render state's matrices, colour and sampler textures. */
    public void bind() {
        GL20.glUseProgram(program);
        try (MemoryStack stack = MemoryStack.stackPush()) {
            if (uniforms.contains("ModelViewMat")) {
                GL20.glUniformMatrix4fv(GL20.glGetUniformLocation(program, "ModelViewMat"), false,
                        RenderSystem.getModelViewMatrix().get(stack.mallocFloat(16)));
            }
            if (uniforms.contains("ProjMat")) {
                GL20.glUniformMatrix4fv(GL20.glGetUniformLocation(program, "ProjMat"), false,
                        RenderSystem.getProjectionMatrix().get(stack.mallocFloat(16)));
            }
        }
        if (uniforms.contains("ColorModulator")) {
            GL20.glUniform4fv(GL20.glGetUniformLocation(program, "ColorModulator"), RenderSystem.getShaderColor());
        }
        for (int i = 0; i < samplers.size(); i++) {
            GL13.glActiveTexture(GL13.GL_TEXTURE0 + i);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, RenderSystem.getShaderTexture(i));
            GL20.glUniform1i(GL20.glGetUniformLocation(program, samplers.get(i)), i);
        }
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
    }
}
