// Stand-in for Minecraft's OggAudioStream (class_4228): decodes a whole Ogg Vorbis file with LWJGL's stb_vorbis.
package net.minecraft;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.sound.sampled.AudioFormat;

import org.lwjgl.BufferUtils;
import org.lwjgl.stb.STBVorbis;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

public class class_4228 implements Closeable {
    private final ByteBuffer pcm;
    private final AudioFormat format;

    /**
     * Decodes the whole file up front, where the game's stream decodes on demand; the game's close
     * also frees the decoder and input, unlike the empty one here.
     */
    public class_4228(InputStream in) throws IOException {
        byte[] bytes = in.readAllBytes();
        ByteBuffer file = BufferUtils.createByteBuffer(bytes.length).put(bytes).flip();
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer channels = stack.mallocInt(1);
            IntBuffer rate = stack.mallocInt(1);
            ShortBuffer decoded = STBVorbis.stb_vorbis_decode_memory(file, channels, rate);
            if (decoded == null) throw new IOException("Not an Ogg Vorbis stream");
            try {
                // 16-bit signed samples, interleaved, in the platform's byte order.
                pcm = BufferUtils.createByteBuffer(decoded.remaining() * 2);
                pcm.asShortBuffer().put(decoded);
            } finally {
                MemoryUtil.memFree(decoded);
            }
            format = new AudioFormat(rate.get(0), 16, channels.get(0), true,
                    ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN);
        }
    }

    public AudioFormat method_19719() {
        return format;
    }

    /** The whole decoded stream. */
    public ByteBuffer method_19721() {
        return pcm;
    }

    @Override
    public void close() {
    }
}
