// Stand-in for Minecraft's Registry (class_2378): values by identifier, in registration order, with tags read from
// data/<namespace>/tags/<kind>/<path>.json on the classpath the first time a tag is asked for.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class class_2378<T> implements Iterable<T> {
    private final class_5321<class_2378<T>> key;
    private final String tagFolder;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();
    private final Map<class_2960, Set<T>> tags = new HashMap<>();

    /** Host: a registry whose tags live in data/ns/tags/{tagFolder}/. */
    public class_2378(class_5321<class_2378<T>> key, String tagFolder) {
        this.key = key;
        this.tagFolder = tagFolder;
    }

    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        // Only a repeated id is rejected, and registration never closes. Registering the same
        // value under a second id just replaces its id, whereas Minecraft also rejects a duplicate
        // value.
        if (registry.byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration of " + id + " in " + registry.key.method_29177());
        }
        registry.byId.put(id, value);
        registry.ids.put(value, id);
        registry.tags.clear();
        return value;
    }

    /** Host: the value under an id, or null. */
    public T get(class_2960 id) {
        return byId.get(id);
    }

    /** Host: a value's id, or null when it is not registered. */
    public class_2960 getId(T value) {
        return ids.get(value);
    }

    /** Host: the key naming this registry. */
    public class_5321<class_2378<T>> key() {
        return key;
    }

    /** Host: whether a value is in a tag, as the data files on the classpath list it. */
    public boolean isIn(T value, class_6862<T> tag) {
        return members(tag.id(), new LinkedHashSet<>()).contains(value);
    }

    private Set<T> members(class_2960 tag, Set<class_2960> visiting) {
        Set<T> known = tags.get(tag);
        if (known != null) {
            return known;
        }
        if (!visiting.add(tag)) {
            throw new IllegalStateException("Tag " + tag + " includes itself");
        }
        Set<T> members = new LinkedHashSet<>();
        String path = "data/" + tag.method_12836() + "/tags/" + tagFolder + "/" + tag.method_12832() + ".json";
        try {
            Enumeration<URL> files = class_2378.class.getClassLoader().getResources(path);
            for (URL file : Collections.list(files)) {
                try (InputStreamReader in = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) {
                        members.clear();
                    }
                    for (JsonElement entry : json.getAsJsonArray("values")) {
                        String name = entry.isJsonObject() ? entry.getAsJsonObject().get("id").getAsString() : entry.getAsString();
                        boolean required = !entry.isJsonObject() || !entry.getAsJsonObject().has("required")
                                || entry.getAsJsonObject().get("required").getAsBoolean();
                        if (name.startsWith("#")) {
                            // A nested tag with no file on the classpath gives an empty set, even
                            // when the entry is required, whereas Minecraft fails to load a tag
                            // whose required reference cannot be resolved.
                            members.addAll(members(class_2960.parse(name.substring(1)), visiting));
                        } else if (byId.containsKey(class_2960.parse(name))) {
                            members.add(byId.get(class_2960.parse(name)));
                        } else if (required) {
                            throw new IllegalStateException("Tag " + tag + " names " + name + ", which is not in " + key.method_29177());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        visiting.remove(tag);
        tags.put(tag, members);
        return members;
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableCollection(new ArrayList<>(byId.values())).iterator();
    }
}
