// Stand-in for Minecraft's WeightedSoundSet (class_1146): the sounds of one event, picked by weight.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1146 {
    private final List<class_1111> sounds = new ArrayList<>();

    /** Host: adds a sound entry (sounds.json). */
    public void add(class_1111 sound) {
        sounds.add(sound);
    }

    /** A sound by weight; an entry naming another event picks from that event. */
    public class_1111 pick(class_5819 random, class_1144 manager) {
        int total = 0;
        for (class_1111 sound : sounds) total += sound.method_4894();
        if (total <= 0) return class_1144.field_5592;
        int at = random.method_43048(total);
        for (class_1111 sound : sounds) {
            at -= sound.method_4894();
            if (at < 0) {
                if (sound.method_4768() == class_1111.class_1112.field_5474) return sound;
                class_1146 other = manager.method_4869(sound.method_4767());
                return other == null ? class_1144.field_5592 : other.pick(random, manager);
            }
        }
        throw new IllegalStateException("unreachable");
    }
}
