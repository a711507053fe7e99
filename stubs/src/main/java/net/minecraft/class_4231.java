// Stand-in for Minecraft's StaticSound (class_4231): a loaded PCM buffer and its format.
package net.minecraft;

import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

public class class_4231 {
    private final ByteBuffer sample;
    private final AudioFormat format;

    public class_4231(ByteBuffer sample, AudioFormat format) {
        this.sample = sample;
        this.format = format;
    }

    /** Length in seconds, from the frame count and the sample rate. */
    public double seconds() {
        return sample.remaining() / (double) format.getFrameSize() / format.getSampleRate();
    }
}
