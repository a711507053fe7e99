// Stand-in for Minecraft's Sound (class_1111): one file (or another event) a sound event may play, with its settings
// (preload is accepted and not kept: the stand-in loads a sound when it first plays).
package net.minecraft;

public class class_1111 {
    private final class_2960 id;
    private final float volume;
    private final float pitch;
    private final int weight;
    private final class_1112 type;
    private final boolean stream;
    private final int attenuation;

    public class_1111(String id, float volume, float pitch, int weight, class_1112 type, boolean stream,
                      boolean preload, int attenuation) {
        this.id = class_2960.parse(id);
        this.volume = volume;
        this.pitch = pitch;
        this.weight = weight;
        this.type = type;
        this.stream = stream;
        this.attenuation = attenuation;
    }

    public class_2960 method_4767() {
        return id;
    }

    /** The file it plays: ns:sounds/path.ogg. */
    public class_2960 location() {
        return new class_2960(id.method_12836(), "sounds/" + id.method_12832() + ".ogg");
    }

    public float method_4771() {
        return volume;
    }

    public float method_4772() {
        return pitch;
    }

    public int method_4894() {
        return weight;
    }

    public class_1112 method_4768() {
        return type;
    }

    public boolean method_4769() {
        return stream;
    }

    public int method_4770() {
        return attenuation;
    }

    @Override
    public String toString() {
        return id.toString();
    }

    public enum class_1112 {
        field_5474, // a sound file
        field_5473  // another sound event
    }
}
