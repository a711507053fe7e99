// Stand-in for Minecraft's BakedModelManager (class_1092): the item models (models/item/<item>.json) and the extra
// models Fabric model-loading plugins add, read from the resources on first use. A model's "parent" chain ends in
// builtin/entity (drawn by code) or item/generated (its layer0 texture); anything else gives the missing model.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class class_1092 {
    private static final Logger LOGGER = LoggerFactory.getLogger("ModelManager");
    private static final class_1087 MISSING = new class_1087(new class_2960("minecraft", "textures/missingno.png"));
    private final class_3300 resources;
    private final Map<class_2960, class_1087> models = new HashMap<>();
    private Set<class_2960> extra;

    /** Host: a model manager reading model files from resources. */
    public class_1092(class_3300 resources) {
        this.resources = resources;
    }

    /** Fabric: the model loaded under id (an item model or an extra model a plugin added), else the missing model. */
    public class_1087 getModel(class_2960 id) {
        if (extra == null) {
            extra = new HashSet<>();
            ModelLoadingPlugin.plugins().forEach(plugin -> plugin.onInitializeModelLoader(
                    ids -> extra.addAll(java.util.List.of(ids))));
        }
        return extra.contains(id) ? models.computeIfAbsent(id, this::load) : MISSING;
    }

    /** Host: the model of an item, models/item/&lt;its id's path&gt;.json. */
    public class_1087 item(class_1792 item) {
        class_2960 id = class_7923.field_41178.getId(item);
        return models.computeIfAbsent(new class_2960(id.method_12836(), "item/" + id.method_12832()), this::load);
    }

    private class_1087 load(class_2960 id) {
        JsonObject textures = new JsonObject();
        try {
            for (class_2960 at = id; ; ) {
                JsonObject json;
                try (InputStream in = resources.open(new class_2960(at.method_12836(), "models/" + at.method_12832() + ".json"))) {
                    json = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                }
                if (json.has("textures")) {
                    json.getAsJsonObject("textures").entrySet().forEach(e -> {
                        if (!textures.has(e.getKey())) textures.add(e.getKey(), e.getValue());
                    });
                }
                String parent = json.has("parent") ? json.get("parent").getAsString() : "";
                if (parent.equals("builtin/entity") || parent.equals("minecraft:builtin/entity")) {
                    return new class_1087(null);
                }
                if (parent.equals("item/generated") || parent.equals("minecraft:item/generated")) {
                    class_2960 layer = class_2960.parse(textures.get("layer0").getAsString());
                    return new class_1087(new class_2960(layer.method_12836(), "textures/" + layer.method_12832() + ".png"));
                }
                if (parent.isEmpty()) {
                    break;
                }
                at = class_2960.parse(parent);
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Unable to load model: '{}'", id, e);
        }
        return MISSING;
    }
}
