// Stand-in for Minecraft's AbstractTexture (class_1044): a GL texture name, made on first use, and its filtering.
package net.minecraft;

import java.io.IOException;

import org.lwjgl.opengl.GL11;

public abstract class class_1044 {
    private int id = -1;

    public void method_4527(boolean blur, boolean mipmap) {
        int min = blur ? mipmap ? GL11.GL_LINEAR_MIPMAP_LINEAR : GL11.GL_LINEAR
                : mipmap ? GL11.GL_NEAREST_MIPMAP_LINEAR : GL11.GL_NEAREST;
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, method_4624());
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, min);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, blur ? GL11.GL_LINEAR : GL11.GL_NEAREST);
    }

    /**
     * Unlike Minecraft, this stub skips the render-thread check before generating the texture
     * name.
     */
    public int method_4624() {
        if (id == -1) {
            id = GL11.glGenTextures();
        }
        return id;
    }

    public abstract void method_4625(class_3300 manager) throws IOException;
}
