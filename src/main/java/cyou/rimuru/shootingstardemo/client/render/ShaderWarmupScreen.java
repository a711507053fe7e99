package cyou.rimuru.shootingstardemo.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/** Shown while {@link ShaderWarmup} compiles its programs, a slice per frame, then hands over to
 * the next screen — or to {@link GpuIncompatibleScreen} if the driver rejected any shader. */
@Environment(EnvType.CLIENT)
public final class ShaderWarmupScreen extends class_437 {

    /** Compile time spent per frame on this screen — keeps it responsive while it works. */
    private static final long BUDGET_NANOS = 45_000_000L;

    /** Colour stops of the progress bar, left to right. */
    private static final int[] SPECTRUM = {
            0xFF222C, 0xFF8010, 0xFFE21E, 0x28EC54,
            0x1C84FF, 0x5430FF, 0xBA3CFF
    };

    private final class_437 next;

    /** Guards against handing over to the next screen twice. */
    private boolean left;

    public ShaderWarmupScreen(class_437 next) {
        super(class_2561.method_43471("gui.shooting_star_demo.warmup.compiling"));
        this.next = next;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25419() {
        leave(); // closing skips the rest of the warmup
    }

    @Override
    public void method_25393() {
        if (ShaderWarmup.done()) leave();
    }

    private void leave() {
        if (left) return;
        left = true;
        // Pending work is not breakage: only shaders the driver actually rejected count, so a
        // skip never marks the GPU as incompatible.
        var broken = ShaderWarmup.done() && !ShaderWarmup.broken().isEmpty();
        field_22787.method_1507(broken ? new GpuIncompatibleScreen(GpuCheck.withBrokenShaders(ShaderWarmup.broken())) : next);
    }

    /** Opaque backdrop behind everything else on the screen. */
    private void background(class_332 g) {
        g.method_25294(0, 0, this.field_22789, this.field_22790, 0xFF07060E);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partial) {
        if (!ShaderWarmup.done()) ShaderWarmup.step(BUDGET_NANOS);
        background(g);
        super.method_25394(g, mouseX, mouseY, partial);

        int total = Math.max(ShaderWarmup.programs().size(), 1);
        int done = Math.min(ShaderWarmup.warmed(), total);
        int cx = field_22789 / 2;
        int cy = field_22790 / 2;

        g.method_27534(field_22793, class_2561.method_43471("gui.shooting_star_demo.warmup.title"), cx, cy - 34, 0xFFFFFFFF);
        g.method_27534(field_22793, field_22785, cx, cy - 20, 0xFFB8B4CC);

        int barW = Math.min(260, field_22789 - 40);
        int x0 = cx - barW / 2;
        int y0 = cy - 3;
        g.method_25294(x0 - 1, y0 - 1, x0 + barW + 1, y0 + 7, 0xFF2A2838);
        g.method_25294(x0, y0, x0 + barW, y0 + 6, 0xFF0E0C16);
        int fill = barW * done / total;
        for (int x = 0; x < fill; x += 2) {
            int col = 0xFF000000 | spectrum((float) x / barW); // two pixels per quad
            g.method_25294(x0 + x, y0, x0 + Math.min(x + 2, fill), y0 + 6, col);
        }

        g.method_25300(field_22793, done + " / " + total + (ShaderWarmup.done() ? "" : "  ·  " + ShaderWarmup.current()),
                cx, cy + 12, 0xFF8C88A8);
        g.method_27534(field_22793, class_2561.method_43471("gui.shooting_star_demo.warmup.skip"), cx, field_22790 - 20, 0xFF5A566E);
    }

    /** Colour of the spectrum bar at {@code k} (0 = left end, 1 = right end), as RGB. */
    private static int spectrum(float k) {
        float x = Math.max(0f, Math.min(0.999f, k)) * (SPECTRUM.length - 1);
        int i = (int) x;
        float f = x - i;
        int a = SPECTRUM[i];
        int b = SPECTRUM[Math.min(i + 1, SPECTRUM.length - 1)];
        int r = (int) ((a >> 16 & 0xFF) + ((b >> 16 & 0xFF) - (a >> 16 & 0xFF)) * f);
        int g = (int) ((a >> 8  & 0xFF) + ((b >> 8  & 0xFF) - (a >> 8  & 0xFF)) * f);
        int bl = (int) ((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * f);
        return (r << 16) | (g << 8) | bl;
    }
}
