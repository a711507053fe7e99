// Stand-in for Minecraft's SoundLoader (class_4237): loads sound files into PCM buffers off the main thread, once each.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class class_4237 {
    private final class_5912 field_18943;
    private final Map<class_2960, CompletableFuture<class_4231>> field_18944 = new HashMap<>();

    public class_4237(class_5912 resources) {
        this.field_18943 = resources;
    }

    /** The buffer of an Ogg file such as {@code ns:sounds/x.ogg}, decoded on the worker pool and cached. */
    public CompletableFuture<class_4231> method_19743(class_2960 path) {
        return field_18944.computeIfAbsent(path, id -> CompletableFuture.supplyAsync(() -> {
            try (InputStream in = field_18943.open(id); class_4228 stream = new class_4228(in)) {
                return new class_4231(stream.method_19721(), stream.method_19719());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }, class_156.method_18349()));
    }
}
