// Stand-in for Fabric Loader's FabricLoader: reads every fabric.mod.json on the classpath and calls a mod's
// entrypoints ("main", "client") the way the loader does at start; knows the config folder.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path configDir = Path.of("config");
    private final java.util.Set<String> invoked = new java.util.HashSet<>();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return configDir;
    }

    /** Host: where the config folder is (tests point it at a temporary folder). */
    public void setConfigDir(Path configDir) {
        this.configDir = configDir;
    }

    /** Host: the entrypoint classes every fabric.mod.json on the classpath lists under {@code key}, in order. */
    public List<String> entrypoints(String key) {
        List<String> classes = new ArrayList<>();
        try {
            for (URL file : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (InputStreamReader in = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(in).getAsJsonObject();
                    JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                    if (entrypoints != null && entrypoints.has(key)) {
                        for (JsonElement entry : entrypoints.getAsJsonArray(key)) {
                            classes.add(entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return classes;
    }

    /**
     * Host: makes each "main" (ModInitializer) or "client" (ClientModInitializer) entrypoint and calls it; each kind
     * runs once per launch, so a later call for the same kind does nothing.
     */
    public void invokeEntrypoints(String key) {
        if (!invoked.add(key)) {
            return;
        }
        for (String name : entrypoints(key)) {
            Object entrypoint;
            try {
                entrypoint = Class.forName(name).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                Throwable cause = e instanceof InvocationTargetException ite ? ite.getCause() : e;
                throw new IllegalStateException("Could not create entrypoint " + name, cause);
            }
            if (key.equals("main")) {
                ((ModInitializer) entrypoint).onInitialize();
            } else if (key.equals("client")) {
                ((ClientModInitializer) entrypoint).onInitializeClient();
            } else {
                throw new IllegalArgumentException("Unknown entrypoint kind " + key);
            }
        }
    }
}
