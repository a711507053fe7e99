// Stand-in for Minecraft's VertexConsumerProvider (class_4597): hands out the vertex consumer of a render layer.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    /** Host: collects each layer's vertices, then draws the layers in the order first asked for, each inside its phases. */
    final class Immediate implements class_4597 {
        private final Map<class_1921, class_287> buffers = new LinkedHashMap<>();

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            return buffers.computeIfAbsent(layer, l -> {
                class_287 buffer = new class_287(256);
                buffer.method_1328(l.mode(), l.format());
                return buffer;
            });
        }

        public void draw() {
            buffers.forEach((layer, buffer) -> {
                layer.begin();
                class_286.method_43433(buffer.method_1326());
                layer.end();
            });
            buffers.clear();
        }
    }
}
