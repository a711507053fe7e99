// Stand-in for Minecraft's PostEffectProcessor (class_279): a post chain over the main framebuffer. The stand-in's one
// chain is fabulous graphics' transparency pass, which composites the world's layer targets into the main one; with
// no translucent layers of its own it carries the main target's colour and depth through its target and back.
package net.minecraft;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public class class_279 {
    private final class_276 main;
    private final class_276 target;

    public class_279(class_276 main) {
        this.main = main;
        this.target = new class_276(main.field_1482, main.field_1481);
    }

    public void method_1258(float partial) {
        blit(main, target);
        blit(target, main);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, main.field_1476);
    }

    private static void blit(class_276 from, class_276 to) {
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, from.field_1476);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, to.field_1476);
        GL30.glBlitFramebuffer(0, 0, from.field_1482, from.field_1481, 0, 0, to.field_1482, to.field_1481,
                GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT, GL11.GL_NEAREST);
    }
}
