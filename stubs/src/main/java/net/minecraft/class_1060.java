// Stand-in for Minecraft's TextureManager (class_1060): textures by id, registered by code or read from the resources'
// PNG files the first time they are asked for; one that fails to load is replaced by a magenta and black checker.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.stb.STBImage;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class class_1060 {
    private static final Logger LOGGER = LoggerFactory.getLogger("TextureManager");
    private final class_3300 resources;
    private final Map<class_2960, class_1044> textures = new HashMap<>();

    /** Host: a texture manager reading image files from resources. */
    public class_1060(class_3300 resources) {
        this.resources = resources;
    }

    public void method_4616(class_2960 id, class_1044 texture) {
        try {
            texture.method_4625(resources);
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Failed to load texture: {}", id, e);
            texture = new Image(null);
            try {
                texture.method_4625(resources);
            } catch (IOException impossible) {
                throw new IllegalStateException(impossible);
            }
        }
        textures.put(id, texture);
    }

    /** Host: the texture under id, read from the resource of that path on first use (RenderSystem.setShaderTexture). */
    public class_1044 texture(class_2960 id) {
        if (!textures.containsKey(id)) {
            method_4616(id, new Image(id));
        }
        return textures.get(id);
    }

    /** A PNG from the resources, or the missing-texture checker when the id is null. */
    private static final class Image extends class_1044 {
        private final class_2960 file;

        Image(class_2960 file) {
            this.file = file;
        }

        @Override
        public void method_4625(class_3300 manager) throws IOException {
            ByteBuffer pixels;
            int width;
            int height;
            if (file == null) {
                width = height = 2;
                pixels = MemoryUtil.memAlloc(16);
                for (int i = 0; i < 4; i++) {
                    byte m = (byte) (i == 0 || i == 3 ? 0xF8 : 0);
                    pixels.put(m).put((byte) 0).put(m).put((byte) 0xFF);
                }
                pixels.flip();
            } else {
                byte[] png;
                try (InputStream in = manager.open(file)) {
                    png = in.readAllBytes();
                }
                ByteBuffer data = MemoryUtil.memAlloc(png.length).put(png).flip();
                try (MemoryStack stack = MemoryStack.stackPush()) {
                    var w = stack.mallocInt(1);
                    var h = stack.mallocInt(1);
                    pixels = STBImage.stbi_load_from_memory(data, w, h, stack.mallocInt(1), 4);
                    width = w.get(0);
                    height = h.get(0);
                } finally {
                    MemoryUtil.memFree(data);
                }
                if (pixels == null) {
                    throw new IOException("Not an image: " + file + " (" + STBImage.stbi_failure_reason() + ")");
                }
            }
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, method_4624());
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, 0);
            GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 4);
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA,
                    GL11.GL_UNSIGNED_BYTE, pixels);
            if (file == null) {
                MemoryUtil.memFree(pixels);
            } else {
                STBImage.stbi_image_free(pixels);
            }
            method_4527(false, false);
        }
    }
}
