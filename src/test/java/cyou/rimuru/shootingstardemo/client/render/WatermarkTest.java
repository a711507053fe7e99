package cyou.rimuru.shootingstardemo.client.render;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import cyou.rimuru.shootingstardemo.HostFixture;
import cyou.rimuru.shootingstardemo.client.ClientFixture;

import java.nio.ByteBuffer;
import java.nio.file.Path;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/** The frame mark changes the centred box, and only it, while the player holds the remote. */
class WatermarkTest {
    @TempDir
    static Path game;

    /** Draws the mark over a black frame and counts the pixels inside the box one step up, those not, and those
     * outside that changed. */
    static int[] markedPixels(class_276 target, int[] box) {
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, target.field_1476);
        GL11.glClearColor(0, 0, 0, 1);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
        Watermark.draw();
        ByteBuffer px = ClientFixture.pixels(target);
        int[] counts = new int[3]; // inside one step up, inside not, outside changed
        for (int y = 0; y < target.field_1481; y++) {
            for (int x = 0; x < target.field_1482; x++) {
                int i = (y * target.field_1482 + x) * 4;
                boolean step = px.get(i) == 1 && px.get(i + 1) == 1 && px.get(i + 2) == 1;
                boolean black = px.get(i) == 0 && px.get(i + 1) == 0 && px.get(i + 2) == 0;
                boolean inside = x >= box[0] && x < box[0] + box[2] && y >= box[1] && y < box[1] + box[3];
                if (inside) counts[step ? 0 : 1]++;
                else if (!black) counts[2]++;
            }
        }
        return counts;
    }

    @Test
    void markChangesOnlyTheCentredBoxWhileTheRemoteIsHeld() throws InterruptedException {
        class_310 client = ClientFixture.start(game);
        class_3222 player = ClientFixture.join(client, HostFixture.server());
        for (int i = 0; i < 300 && FxTextures.get("misc/watermark.png") == 0; i++) Thread.sleep(10);

        class_276 target = client.method_1522();
        int[] box = Watermark.box(target.field_1482, target.field_1481, 128, 32);
        assertArrayEquals(new int[]{box[2] * box[3], 0, 0}, markedPixels(target, box));

        player.setStackInHand(class_1268.field_5808, class_1799.field_8037);
        client.tick();
        assertArrayEquals(new int[]{0, box[2] * box[3], 0}, markedPixels(target, box));
    }
}
