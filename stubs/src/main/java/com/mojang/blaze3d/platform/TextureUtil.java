// Stand-in for Blaze3D's TextureUtil: allocates a texture's storage, as the mod calls it.
package com.mojang.blaze3d.platform;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public final class TextureUtil {
    private TextureUtil() {
    }

    /** Gives texture id an empty width x height RGBA8 image with a single mip level. */
    public static void prepareImage(int id, int width, int height) {
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, 0);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE,
                (ByteBuffer) null);
    }
}
