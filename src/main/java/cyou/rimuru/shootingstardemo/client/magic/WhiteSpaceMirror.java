/*
 * Keeps one texture that receives a copy of the main framebuffer's pixels each time capture() is
 * called, so later drawing can sample that copy by ID. The texture is created and registered on
 * the first capture, and its storage is allocated again only when the framebuffer size changes.
 */
package cyou.rimuru.shootingstardemo.client.magic;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.TextureUtil;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1044;
import net.minecraft.class_276;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3300;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * A texture holding a copy of the main framebuffer, refreshed by {@link #capture}.
 */
@Environment(EnvType.CLIENT)
final class WhiteSpaceMirror extends class_1044 {
	static final class_2960 ID = SaoUi.rl("white_space/mirror");
	private static WhiteSpaceMirror instance;

	/**
	 * Size of the current allocation; both start at zero, so the first capture allocates.
	 */
	private int width;
	private int height;

	private WhiteSpaceMirror() {
	}

	@Override
	public void method_4625(class_3300 manager) {
		// Framebuffer mirror; no resource is loaded from disk.
	}

	static void capture() {
		class_310 minecraft = class_310.method_1551();
		class_276 main = minecraft.method_1522();
		if (instance == null) {
			instance = new WhiteSpaceMirror();
			minecraft.method_1531().method_4616(ID, instance);
		}
		int w = main.field_1482;
		int h = main.field_1481;
		int id = instance.method_4624();
		// Allocates only on a size change, such as a window resize.
		if (w != instance.width || h != instance.height) {
			TextureUtil.prepareImage(id, w, h);
			instance.width = w;
			instance.height = h;
		}
		GlStateManager._bindTexture(id);
		GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
		GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
		GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, main.field_1476);
		// Copies the w by h area from the read framebuffer's origin into level 0 of the bound
		// texture.
		GL11.glCopyTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, 0, 0, w, h);
		// Binds the main framebuffer again for both reading and drawing, so later rendering goes
		// back into it.
		GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, main.field_1476);
	}
}
