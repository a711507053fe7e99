package cyou.rimuru.shootingstardemo.client.fx;

import cyou.rimuru.shootingstardemo.ShootingStarDemo;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Locale;

import javax.sound.sampled.AudioFormat;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4228;
import net.minecraft.class_4231;
import net.minecraft.class_4237;
import net.minecraft.class_5912;

import org.lwjgl.BufferUtils;

/**
 * Builds time-stretched copies of the mod's sounds.
 *
 * <p>Stretched copies are named under a {@code stretch/<percent>/} path and are
 * produced by {@link #load} from the original recording with a WSOLA stretcher,
 * which changes the duration while keeping the pitch.
 */
@Environment(EnvType.CLIENT)
public final class TimeStretch {

    /** Path segment under which stretched copies are named. */
    private static final String FOLDER = "stretch/";

    /** The WSOLA analysis window: long enough for pitch periods, short for detail. */
    private static final double WINDOW_SECONDS = 0.04;
    /** How far the seek may wander, in seconds. */
    private static final double SEEK_SECONDS = 0.012;
    /** The correlation search strides four samples, then refines around the hit. */
    private static final int COARSE = 4;

    /** Sound buffer library the stretched copies are loaded into. */
    public static class_4237 library;

    private TimeStretch() {}

    /** Whether the speed is far enough from 1 to need stretching. */
    public static boolean applies(float speed) {
        // Speed 1.003 plays the original and 1.005 is stretched. Note that 1.005 rounds to folder
        // 101.
        return Math.abs(speed - 1.0F) > 0.004F;
    }

    /** The stretched twin of an original sound location, keyed by the speed in percent. */
    public static class_2960 location(class_2960 sound, float speed) {
        // For example, speed 0.75 maps "x" to "stretch/75/x". Speeds that round to the same
        // percent share one copy.
        return new class_2960(sound.method_12836(),
                FOLDER + Math.round(speed * 100.0F) + "/" + sound.method_12832());
    }

    /** Whether a location names one of our generated files. */
    public static boolean stretched(class_2960 path) {
        return path.method_12836().equals("shooting_star_demo")
                && path.method_12832().startsWith("sounds/" + FOLDER);
    }

    /**
     * Starts loading the stretched copy of every sound under {@code prefix} into
     * the {@link #library}, so the work is done before the sounds play.
     */
    public static void warm(String prefix, float speed) {
        if (library == null || !applies(speed)) {
            return;
        }
        for (class_2960 file : class_310.method_1551()
                .method_1478()
                .method_14488("sounds", id -> id.method_12836().equals("shooting_star_demo")
                        && id.method_12832().startsWith("sounds/" + prefix)
                        && id.method_12832().endsWith(".ogg")).keySet()) {
            // These ids keep their "sounds/" prefix and ".ogg" suffix, so the rebuilt path has the
            // same shape load parses.
            String name = file.method_12832().substring("sounds/".length());
            library.method_19743(new class_2960(file.method_12836(),
                    "sounds/" + FOLDER + Math.round(speed * 100.0F) + "/" + name));
        }
    }

    /** Decodes the original recording and returns its stretched replacement. */
    public static class_4231 load(class_5912 resources, class_2960 path) {
        // For example, "sounds/stretch/75/a.ogg" gives speed 0.75 and the original "sounds/a.ogg".
        String rest = path.method_12832().substring(("sounds/" + FOLDER).length());
        int slash = rest.indexOf('/');
        float speed = Integer.parseInt(rest.substring(0, slash)) / 100.0F;
        class_2960 original = new class_2960(path.method_12836(), "sounds/" + rest.substring(slash + 1));
        long started = System.nanoTime();
        try (InputStream in = resources.open(original); class_4228 stream = new class_4228(in)) {
            ByteBuffer pcm = stream.method_19721();
            AudioFormat format = stream.method_19719();
            ByteBuffer out = stretch(pcm, format, speed);
            ShootingStarDemo.LOGGER.debug("Stretched {} to {}x in {} ms",
                    original, speed, (System.nanoTime() - started) / 1_000_000L);
            return new class_4231(out, format);
        } catch (IOException | RuntimeException exception) {
            throw new IllegalStateException(
                    String.format(Locale.ROOT, "Could not stretch %s to %sx", original, speed),
                    exception);
        }
    }

    /**
     * Stretches 16-bit PCM of any channel count by {@code speed}; other formats
     * are returned unchanged.
     */
    static ByteBuffer stretch(ByteBuffer pcm, AudioFormat format, float speed) {
        int channels = format.getChannels();
        if (format.getSampleSizeInBits() != 16 || channels < 1) {
            return pcm; // not ours to reinterpret; ship the recording as it is
        }
        // duplicate() leaves the caller's position and byte order untouched.
        ShortBuffer samples = pcm.duplicate().order(ByteOrder.nativeOrder()).asShortBuffer();
        // A trailing partial frame is dropped.
        int frames = samples.remaining() / channels;
        float[][] in = new float[channels][frames];
        for (int i = 0; i < frames; i++) {
            for (int c = 0; c < channels; c++) {
                // Samples are interleaved by channel within each frame.
                in[c][i] = samples.get(i * channels + c);
            }
        }
        float[][] out = wsola(in, speed, format.getSampleRate());
        int length = out[0].length;
        // Two bytes per sample, in a direct native-order buffer.
        ByteBuffer bytes = BufferUtils.createByteBuffer(length * channels * 2);
        ShortBuffer shorts = bytes.asShortBuffer(); // position 0 of a fresh buffer
        for (int i = 0; i < length; i++) {
            for (int c = 0; c < channels; c++) {
                // Overlap-add can exceed the 16-bit range, so values are clamped.
                shorts.put((short) Math.max(Short.MIN_VALUE,
                        Math.min(Short.MAX_VALUE, Math.round(out[c][i]))));
            }
        }
        return bytes;
    }

    /**
     * Waveform-similarity overlap-add.
     *
     * <p>Output windows advance by a fixed hop; each analysis window is placed
     * near {@code hop * speed} further into the input, at the offset whose
     * correlation with the natural continuation of the previous window is
     * highest.
     */
    static float[][] wsola(float[][] in, float speed, float rate) {
        int channels = in.length;
        int frames = in[0].length;
        // At 44100 Hz this is 1764 samples. Clearing bit 0 keeps it even, so hop is exactly half.
        int n = Math.max(64, (int) Math.round(rate * WINDOW_SECONDS) & ~1);
        int hop = n / 2;
        // At 44100 Hz this is 529 samples either side.
        int seek = Math.max(COARSE, (int) Math.round(rate * SEEK_SECONDS));
        // For example, speed 2 halves the frame count. The result is never empty.
        int length = Math.max(1, (int) Math.round(frames / (double) speed));

        float[] window = new float[n];
        for (int i = 0; i < n; i++) {
            // A periodic Hann window. At half-window hops the overlapping weights sum to 1.
            window[i] = (float) (0.5 - 0.5 * Math.cos(2.0 * Math.PI * i / n));
        }

        // Mono mix used for correlation, zero-padded past the end.
        float[] guide = new float[frames + n + 2 * seek];
        for (int c = 0; c < channels; c++) {
            for (int i = 0; i < frames; i++) {
                guide[i] += in[c][i] / channels;
            }
        }

        // The extra n frames hold the tail of the last window before trimming.
        float[][] out = new float[channels][length + n];
        int previous = 0;
        for (int k = 0; (long) k * hop < length; k++) {
            int at = k * hop;
            // The input position that keeps the average rate equal to speed.
            int nominal = (int) Math.round(k * (double) hop * speed);
            int from;
            if (k == 0) {
                from = 0;
            } else {
                // Where the previous window's audio would naturally continue.
                int natural = previous + hop;
                from = best(guide, natural, nominal, seek, n, frames);
            }
            for (int c = 0; c < channels; c++) {
                float[] src = in[c];
                float[] dst = out[c];
                for (int i = 0; i < n; i++) {
                    int s = from + i;
                    if (s >= frames) {
                        break;
                    }
                    // The first window's leading half plays at full weight so
                    // the opening is not faded in.
                    float w = k == 0 && i < hop ? 1.0F : window[i];
                    dst[at + i] += w * src[s];
                }
            }
            previous = from;
        }

        float[][] trimmed = new float[channels][length];
        for (int c = 0; c < channels; c++) {
            System.arraycopy(out[c], 0, trimmed[c], 0, length);
        }
        return trimmed;
    }

    /** Best guide offset: strided correlation, then a fine search around the coarse hit. */
    private static int best(float[] guide, int natural, int nominal, int seek, int n, int frames) {
        int lo = Math.max(0, nominal - seek);
        int hi = Math.min(Math.max(0, frames - 1), nominal + seek);
        // If there is nothing to compare, fall back to the nominal position clamped into the
        // input.
        if (natural >= frames || lo >= hi) {
            return Math.max(0, Math.min(nominal, Math.max(0, frames - 1)));
        }
        int bestAt = Math.max(lo, Math.min(nominal, hi));
        double bestScore = Double.NEGATIVE_INFINITY;
        // The coarse pass also samples only every fourth term of each correlation.
        for (int d = lo; d <= hi; d += COARSE) {
            double score = correlate(guide, natural, d, n, COARSE);
            if (score > bestScore) {
                bestScore = score;
                bestAt = d;
            }
        }
        int coarse = bestAt;
        bestScore = Double.NEGATIVE_INFINITY;
        // Refines within ±3 of the coarse hit, sampling every second term.
        for (int d = Math.max(lo, coarse - COARSE + 1); d <= Math.min(hi, coarse + COARSE - 1); d++) {
            double score = correlate(guide, natural, d, n, 2);
            if (score > bestScore) {
                bestScore = score;
                bestAt = d;
            }
        }
        return bestAt;
    }

    private static double correlate(float[] guide, int a, int b, int n, int step) {
        double sum = 0.0;
        // Stops at the end of guide when either window runs past it.
        int limit = Math.min(n, guide.length - Math.max(a, b));
        for (int i = 0; i < limit; i += step) {
            sum += guide[a + i] * guide[b + i];
        }
        return sum;
    }
}
