package cyou.rimuru.shootingstardemo.client.render;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL21;
import org.lwjgl.stb.STBImage;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

/** The effects' own textures, by path under the mod's {@code textures/} folder (for example
 * {@code misc/watermark.png}). Files are decoded off the render thread and uploaded on first use. */
@Environment(EnvType.CLIENT)
public final class FxTextures {

    private static final String ROOT = "assets/shooting_star_demo/textures/";

    /** Unpack settings a 0-based, tightly packed RGBA upload needs, and the values they take. */
    private static final int[][] UNPACK = {
            {GL11.GL_UNPACK_ROW_LENGTH, 0}, {GL11.GL_UNPACK_SKIP_ROWS, 0},
            {GL11.GL_UNPACK_SKIP_PIXELS, 0}, {GL11.GL_UNPACK_ALIGNMENT, 4}};

    /** Decoded pixels, null when the file is missing or unreadable. */
    private record Image(int width, int height, ByteBuffer rgba) {}

    private static final Map<String, CompletableFuture<Image>> DECODING = new ConcurrentHashMap<>();
    /** GL texture names by id; 0 stays for a file that could not be loaded. Render thread only. */
    private static final Map<String, Integer> UPLOADED = new HashMap<>();

    private FxTextures() {}

    /** Starts decoding a texture ahead of its first use. */
    public static void request(String id) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        DECODING.computeIfAbsent(id, key -> CompletableFuture.supplyAsync(() -> decode(loader, ROOT + key)));
    }

    /** The GL texture of {@code id}, or 0 while it is missing or still decoding. */
    public static int get(String id) {
        Integer uploaded = UPLOADED.get(id);
        if (uploaded != null) return uploaded;
        request(id);
        CompletableFuture<Image> decoding = DECODING.get(id);
        if (!decoding.isDone()) return 0;
        Image image = decoding.join();
        int texture = image == null ? 0 : upload(image);
        UPLOADED.put(id, texture);
        return texture;
    }

    private static Image decode(ClassLoader loader, String path) {
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) return null;
            byte[] bytes = in.readAllBytes();
            ByteBuffer file = MemoryUtil.memAlloc(bytes.length).put(bytes).flip();
            try (MemoryStack stack = MemoryStack.stackPush()) {
                var w = stack.mallocInt(1);
                var h = stack.mallocInt(1);
                var channels = stack.mallocInt(1);
                ByteBuffer rgba = STBImage.stbi_load_from_memory(file, w, h, channels, 4);
                return rgba == null ? null : new Image(w.get(0), h.get(0), rgba);
            } finally {
                MemoryUtil.memFree(file);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Uploads on the render thread, leaving the texture binding and unpack state as they were. */
    private static int upload(Image image) {
        int prevTexture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        int prevUnpack = GL11.glGetInteger(GL21.GL_PIXEL_UNPACK_BUFFER_BINDING);
        int[] prevStore = new int[UNPACK.length];
        for (int i = 0; i < UNPACK.length; i++) {
            prevStore[i] = GL11.glGetInteger(UNPACK[i][0]);
            GL11.glPixelStorei(UNPACK[i][0], UNPACK[i][1]);
        }
        GL15.glBindBuffer(GL21.GL_PIXEL_UNPACK_BUFFER, 0);
        int texture = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, 0);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, image.width(), image.height(), 0,
                GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, image.rgba());
        STBImage.stbi_image_free(image.rgba());

        GL11.glBindTexture(GL11.GL_TEXTURE_2D, prevTexture);
        GL15.glBindBuffer(GL21.GL_PIXEL_UNPACK_BUFFER, prevUnpack);
        for (int i = 0; i < UNPACK.length; i++) GL11.glPixelStorei(UNPACK[i][0], prevStore[i]);
        return texture;
    }
}
