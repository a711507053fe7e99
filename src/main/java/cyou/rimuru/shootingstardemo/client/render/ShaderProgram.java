package cyou.rimuru.shootingstardemo.client.render;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

/** A linked full-screen program: a fragment source from the mod's post shaders behind a vertex
 * stage that covers the viewport with one triangle, drawn as three vertices from an empty VAO. */
@Environment(EnvType.CLIENT)
public final class ShaderProgram {

    private static final String ROOT = "assets/shooting_star_demo/shaders/post/";

    /** texCoord runs 0..1 across the viewport, y up. */
    private static final String VERTEX = """
            #version 330 core
            out vec2 texCoord;
            void main() {
                texCoord = vec2((gl_VertexID << 1) & 2, gl_VertexID & 2);
                gl_Position = vec4(texCoord * 2.0 - 1.0, 0.0, 1.0);
            }
            """;

    public final int id;
    private final Map<String, Integer> locations = new HashMap<>();

    private ShaderProgram(int id) {
        this.id = id;
    }

    /** The fragment source of program {@code name}, read through the thread's class loader. */
    public static String readSource(String name) throws IOException {
        String path = ROOT + name + ".fsh";
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new FileNotFoundException(path);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Compiles and links; a driver error is an {@link IllegalStateException} with its log. */
    public static ShaderProgram compile(String name, String fragmentSource) {
        int vertex = stage(name, GL20.GL_VERTEX_SHADER, VERTEX);
        int fragment;
        try {
            fragment = stage(name, GL20.GL_FRAGMENT_SHADER, fragmentSource);
        } catch (IllegalStateException e) {
            GL20.glDeleteShader(vertex);
            throw e;
        }
        int program = GL20.glCreateProgram();
        GL20.glAttachShader(program, vertex);
        GL20.glAttachShader(program, fragment);
        GL20.glLinkProgram(program);
        GL20.glDeleteShader(vertex);
        GL20.glDeleteShader(fragment);
        if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
            String log = GL20.glGetProgramInfoLog(program);
            GL20.glDeleteProgram(program);
            throw new IllegalStateException("Program " + name + " failed to link: " + log.strip());
        }
        return new ShaderProgram(program);
    }

    private static int stage(String name, int type, String source) {
        int shader = GL20.glCreateShader(type);
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
            String log = GL20.glGetShaderInfoLog(shader);
            GL20.glDeleteShader(shader);
            throw new IllegalStateException("Program " + name + " failed to compile: " + log.strip());
        }
        return shader;
    }

    /** Location of a uniform, -1 when the program has no such active uniform. */
    public int location(String uniform) {
        return locations.computeIfAbsent(uniform, u -> GL20.glGetUniformLocation(id, u));
    }

    void delete() {
        GL20.glDeleteProgram(id);
    }
}
