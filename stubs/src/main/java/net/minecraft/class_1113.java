// Stand-in for Minecraft's SoundInstance (class_1113): a sound to play, with where, how loud and how it fades.
package net.minecraft;

import java.util.concurrent.ThreadLocalRandom;

public interface class_1113 {
    static class_5819 method_43221() {
        return class_5819.method_43049(ThreadLocalRandom.current().nextLong());
    }

    /** Resolves the sound event to one of its sounds (sound() afterwards); null when the event is unknown. */
    class_1146 method_4783(class_1144 manager);

    class_2960 id();

    class_1111 sound();

    class_3419 category();

    float volume();

    float pitch();

    boolean looping();

    int delay();

    enum class_1114 {
        field_5478, // no fall-off with distance
        field_5476  // linear fall-off
    }
}
