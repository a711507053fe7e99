// Stand-in for Minecraft's RegistryWrapper (class_7225): class_7226 looks a data-driven registry's entries up by key,
// reading data/<namespace>/<registry>/<path>.json from the classpath the first time each is asked for.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public interface class_7225 {
    final class class_7226<T> {
        private final class_5321<? extends class_2378<T>> registry;
        private final Function<JsonObject, T> parser;
        private final Map<class_5321<T>, class_6880.class_6883<T>> loaded = new HashMap<>();

        class_7226(class_5321<? extends class_2378<T>> registry, Function<JsonObject, T> parser) {
            this.registry = registry;
            this.parser = parser;
        }

        public class_6880.class_6883<T> method_46747(class_5321<T> key) {
            class_6880.class_6883<T> entry = loaded.get(key);
            if (entry != null) {
                return entry;
            }
            class_2960 id = key.method_29177();
            String path = "data/" + id.method_12836() + "/" + registry.method_29177().method_12832() + "/" + id.method_12832() + ".json";
            // Entries are read only from files on this class loader's classpath. The game instead
            // fills data-driven registries from the enabled data packs when a world loads, so an
            // entry that only a data pack supplies is missing here.
            try (InputStream in = class_7225.class.getClassLoader().getResourceAsStream(path)) {
                if (in == null) {
                    throw new IllegalStateException("Missing element " + key);
                }
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                entry = new class_6880.class_6883<>(key, parser.apply(json));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            loaded.put(key, entry);
            return entry;
        }
    }
}
