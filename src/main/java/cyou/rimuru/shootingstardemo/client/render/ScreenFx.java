package cyou.rimuru.shootingstardemo.client.render;

import java.util.Arrays;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** The screen grade of one frame, written by every active effect and applied by the composite
 * program last. Effects combine the plain parameters with {@code Math.max}. */
@Environment(EnvType.CLIENT)
public final class ScreenFx {

    /** Impact frames the composite draws at once; later ones in a frame are dropped. */
    static final int MAX_IMPACTS = 4;

    public float shake, aberration, zoomBlur, bloom, bloomRadius, synthetic;
    /** The stopped-time look. */
    public float desaturate, contrast, keepHot, grain;
    /** Output rate of held frames; 0 means every frame is fresh. */
    public float stepFps;

    // Vignettes mix their colours by amount and darken as much as the strongest one.
    private float vignette, vignetteWeight, vignetteR, vignetteG, vignetteB;
    // Flashes add up, so amounts above 1 overexpose.
    private float flashR, flashG, flashB;
    // (weight, mode, u, v) per impact frame.
    private final float[] impacts = new float[MAX_IMPACTS * 4];
    private int impactCount;

    public void reset() {
        shake = aberration = zoomBlur = bloom = bloomRadius = synthetic = 0;
        desaturate = contrast = keepHot = grain = stepFps = 0;
        vignette = vignetteWeight = vignetteR = vignetteG = vignetteB = 0;
        flashR = flashG = flashB = 0;
        impactCount = 0;
        Arrays.fill(impacts, 0);
    }

    /** Whether the composite would leave the frame as it is. */
    public boolean idle() {
        return shake <= 0 && aberration <= 0 && zoomBlur <= 0 && bloom <= 0 && desaturate <= 0 && contrast <= 0
                && grain <= 0 && stepFps <= 0 && vignette <= 0 && flashR + flashG + flashB <= 0 && impactCount == 0;
    }

    /** Coloured edge darkening; {@code rgb} 0 is black. */
    public void addVignette(int rgb, float amount) {
        if (amount <= 0) return;
        vignette = Math.max(vignette, amount);
        vignetteWeight += amount;
        vignetteR += (rgb >> 16 & 0xFF) / 255f * amount;
        vignetteG += (rgb >> 8 & 0xFF) / 255f * amount;
        vignetteB += (rgb & 0xFF) / 255f * amount;
    }

    /** Light added over the whole frame. */
    public void addFlash(int rgb, float amount) {
        if (amount <= 0) return;
        flashR += (rgb >> 16 & 0xFF) / 255f * amount;
        flashG += (rgb >> 8 & 0xFF) / 255f * amount;
        flashB += (rgb & 0xFF) / 255f * amount;
    }

    /** One impact-frame drawing in style {@code mode}, centred on screen UV (u, v), y up. */
    public void addImpact(float weight, int mode, float u, float v) {
        if (weight <= 0 || impactCount == MAX_IMPACTS) return;
        int i = impactCount++ * 4;
        impacts[i] = weight;
        impacts[i + 1] = mode;
        impacts[i + 2] = u;
        impacts[i + 3] = v;
    }

    /** Feeds the composite program. */
    void uniforms(Uniforms u) {
        u.f4("Optics", shake, aberration, zoomBlur, synthetic);
        u.f2("Bloom", bloom, Math.max(1, bloomRadius));
        u.f4("Grade", desaturate, contrast, keepHot, grain);
        float w = Math.max(vignetteWeight, 1e-6f);
        u.f4("Vignette", vignetteR / w, vignetteG / w, vignetteB / w, vignette);
        u.f3("Flash", flashR, flashG, flashB);
        u.vec4s("Impacts", impacts);
    }
}
