// Stand-in for Minecraft's SoundSystem (class_1140): the engine under the sound manager. Each playing sound gets a
// channel whose PCM comes from the sound buffer library (class_4237) and whose gain follows its category's volume.
package net.minecraft;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.Nullable;

public class class_1140 {
    private final class_315 options;
    private final class_4237 loader;
    private final Map<class_1113, Channel> channels = new LinkedHashMap<>();

    public class_1140(class_315 options, class_5912 resources) {
        this.options = options;
        this.loader = new class_4237(resources);
    }

    /** The volume a category plays at; sounds of no category play at full volume. */
    public float method_4850(@Nullable class_3419 category) {
        return category == null ? 1.0F : options.method_1630(category);
    }

    /** Host: opens a channel for a resolved instance. Streamed sounds are decoded whole as well. */
    public void play(class_1113 sound) {
        Channel channel = new Channel(sound, loader.method_19743(sound.sound().location()));
        channel.gain = gain(sound);
        channels.put(sound, channel);
    }

    public void stop(class_1113 sound) {
        channels.remove(sound);
    }

    public boolean isPlaying(class_1113 sound) {
        return channels.containsKey(sound);
    }

    /** Host: re-reads every channel's gain, as a category's volume change does. */
    public void updateVolumes() {
        for (Channel channel : channels.values()) channel.gain = gain(channel.sound);
    }

    /**
     * Host, once a client tick: ticks tickable sounds and drops those that are done, then advances playback by a
     * twentieth of a second and drops sounds that have played out (or failed to load), unless they loop.
     */
    public void tick() {
        for (Iterator<Channel> it = channels.values().iterator(); it.hasNext(); ) {
            Channel channel = it.next();
            if (channel.sound instanceof class_1117 tickable) {
                tickable.method_16896();
                if (tickable.method_4793()) {
                    it.remove();
                    continue;
                }
                channel.gain = gain(channel.sound);
            }
            if (!channel.pcm.isDone()) continue;
            if (channel.pcm.isCompletedExceptionally()) {
                it.remove();
                continue;
            }
            channel.played += channel.sound.pitch() / 20.0;
            if (channel.played >= channel.pcm.join().seconds() && !channel.sound.looping()) it.remove();
        }
    }

    private float gain(class_1113 sound) {
        return Math.min(1.0F, sound.volume()) * method_4850(sound.category());
    }

    /** Host: the channel a sound plays on, or null when it is not playing. */
    public Channel channel(class_1113 sound) {
        return channels.get(sound);
    }

    /** Host: the sound buffer library the channels load from. */
    public class_4237 loader() {
        return loader;
    }

    public static final class Channel {
        final class_1113 sound;
        final CompletableFuture<class_4231> pcm;
        float gain;
        double played;

        Channel(class_1113 sound, CompletableFuture<class_4231> pcm) {
            this.sound = sound;
            this.pcm = pcm;
        }

        public float gain() {
            return gain;
        }
    }
}
