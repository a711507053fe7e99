/*
 * Shows a blocking full-screen message when a GPU check fails: a red title, body text, one bullet
 * per problem in the check result, the renderer and version line, a hint, and one centred button
 * near the bottom. Each text block is drawn through paragraph, which returns the next free y so
 * that each block stacks below the previous one.
 */
package cyou.rimuru.shootingstardemo.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;

/** Dead end that names the broken card and GL version. */
@Environment(EnvType.CLIENT)
public final class GpuIncompatibleScreen extends class_437 {

    private static final int RED = 0xFFFF3348;

    private final GpuCheck.Result result;

    public GpuIncompatibleScreen(GpuCheck.Result result) {
        super(class_2561.method_43471("gui.shooting_star_demo.gpu.title"));
        this.result = result;
    }

    @Override
    protected void method_25426() {
        // The 150-wide button is centred by offsetting half its width from the middle, 44 pixels
        // above the bottom edge.
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.shooting_star_demo.gpu.exit"),
                        button -> field_22787.method_1592())
                .method_46434(field_22789 / 2 - 75, field_22790 - 44, 150, 20).method_46431());
    }

    @Override
    public boolean method_25422() {
        return false;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partial) {
        // Paints an opaque fill over the whole screen in place of the default background.
        graphics.method_25294(0, 0, field_22789, field_22790, 0xFF07060E);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partial) {
        super.method_25394(graphics, mouseX, mouseY, partial);
        int cx = field_22789 / 2;
        // Wrap width is 360 unless the screen is narrower; a 300-wide screen gives 260, leaving 20
        // pixels on each side.
        int wrap = Math.min(360, field_22789 - 40);
        // Starts 90 pixels above centre but never higher than 28; a height of 200 gives max(28,
        // 10) = 28.
        int y = Math.max(28, field_22790 / 2 - 90);

        graphics.method_27534(field_22793, field_22785, cx, y, RED);
        y += 18;

        y = paragraph(graphics, class_2561.method_43471("gui.shooting_star_demo.gpu.body"),
                cx, y, wrap, 0xFFE8E6F0) + 8;

        for (class_2561 problem : result.problems()) {
            y = paragraph(graphics, class_2561.method_43470("• ").method_10852(problem),
                    cx, y, wrap, 0xFFFFB0B8) + 2;
        }
        y += 8;
        y = paragraph(graphics,
                class_2561.method_43469("gui.shooting_star_demo.gpu.card",
                        result.renderer(), result.version()),
                cx, y, wrap, 0xFF8C88A8) + 10;

        paragraph(graphics, class_2561.method_43471("gui.shooting_star_demo.gpu.hint"),
                cx, y, wrap, 0xFFB8B4CC);
    }

    /**
     * Returns the y just past the last wrapped line, advancing by the font line height plus one
     * pixel per line; empty text returns y unchanged.
     */
    private int paragraph(class_332 graphics, class_2561 text, int cx, int y, int wrap, int color) {
        for (class_5481 line : field_22793.method_1728(text, wrap)) {
            graphics.method_35719(field_22793, line, cx, y, color);
            y += field_22793.field_2000 + 1;
        }
        return y;
    }
}
