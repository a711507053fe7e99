// Stand-in for Minecraft's SoundManager (class_1144): the sound events of every namespace's sounds.json, and the
// playing of sound instances, handed on to the sound engine (class_1140); it keeps a record of what it played.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class class_1144 {
    public static final class_1111 field_5592 = new class_1111("minecraft:empty", 1, 1, 1,
            class_1111.class_1112.field_5474, false, false, 16);
    public static final class_1111 field_42936 = new class_1111("minecraft:intentionally_empty", 1, 1, 1,
            class_1111.class_1112.field_5474, false, false, 16);

    private final Map<class_2960, class_1146> events = new HashMap<>();
    private final class_1140 engine;
    private final Map<class_1113, Integer> delayed = new HashMap<>();
    private final List<class_1113> played = new ArrayList<>();

    /** Host: reads assets/&lt;ns&gt;/sounds.json for every namespace on the classpath. */
    public class_1144(class_3300 resources, class_315 options) {
        for (class_2960 file : resources.method_14488("", id -> id.method_12832().equals("sounds.json")).keySet()) {
            load(resources, file);
        }
        this.engine = new class_1140(options, resources);
    }

    private void load(class_3300 resources, class_2960 file) {
        String ns = file.method_12836();
        JsonObject root;
        try (InputStream in = resources.open(file)) {
            root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Map.Entry<String, JsonElement> event : root.entrySet()) {
            class_1146 set = events.computeIfAbsent(new class_2960(ns, event.getKey()), id -> new class_1146());
            for (JsonElement entry : event.getValue().getAsJsonObject().getAsJsonArray("sounds")) {
                set.add(sound(ns, entry));
            }
        }
    }

    /** One entry: a bare name, or an object with name and optional settings. */
    private static class_1111 sound(String ns, JsonElement entry) {
        if (!entry.isJsonObject()) return new class_1111(qualified(ns, entry.getAsString()), 1, 1, 1,
                class_1111.class_1112.field_5474, false, false, 16);
        JsonObject o = entry.getAsJsonObject();
        return new class_1111(qualified(ns, o.get("name").getAsString()),
                o.has("volume") ? o.get("volume").getAsFloat() : 1,
                o.has("pitch") ? o.get("pitch").getAsFloat() : 1,
                o.has("weight") ? o.get("weight").getAsInt() : 1,
                o.has("type") && o.get("type").getAsString().equals("event")
                        ? class_1111.class_1112.field_5473 : class_1111.class_1112.field_5474,
                o.has("stream") && o.get("stream").getAsBoolean(),
                o.has("preload") && o.get("preload").getAsBoolean(),
                o.has("attenuation_distance") ? o.get("attenuation_distance").getAsInt() : 16);
    }

    private static String qualified(String ns, String name) {
        return name.contains(":") ? name : ns + ":" + name;
    }

    public class_1146 method_4869(class_2960 id) {
        return events.get(id);
    }

    /** Resolves the instance and plays it (after its delay); an unknown event plays nothing. */
    public void method_4873(class_1113 sound) {
        if (sound.method_4783(this) == null || sound.sound() == field_42936) return;
        played.add(sound);
        if (sound.delay() > 0) delayed.put(sound, sound.delay());
        else engine.play(sound);
    }

    public void method_4870(class_1113 sound) {
        delayed.remove(sound);
        engine.stop(sound);
    }

    public boolean method_4877(class_1113 sound) {
        return delayed.containsKey(sound) || engine.isPlaying(sound);
    }

    /** Re-applies a category's volume (the option's value) to the playing sounds. */
    public void method_4865(class_3419 category, float volume) {
        engine.updateVolumes();
    }

    /** Host, once a client tick: starts delayed sounds that are due and lets the engine tick its sounds. */
    public void tick() {
        for (Iterator<Map.Entry<class_1113, Integer>> it = delayed.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<class_1113, Integer> e = it.next();
            if (e.setValue(e.getValue() - 1) <= 1) {
                it.remove();
                engine.play(e.getKey());
            }
        }
        engine.tick();
    }

    /** Host: every instance played so far, oldest first. */
    public List<class_1113> played() {
        return played;
    }

    /** Host: the engine, for reading what a channel plays. */
    public class_1140 engine() {
        return engine;
    }
}
