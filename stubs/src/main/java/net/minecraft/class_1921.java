// Stand-in for Minecraft's RenderLayer (class_1921): a named vertex format, draw mode and the phases set around its
// draw. The entity layers the mod asks for carry their texture; their shader is the host's own entity shader, which
// the stand-in does not have, so they are recorded rather than drawn.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class class_1921 extends class_4668 {
    private static final Map<String, class_1921> ENTITY = new ConcurrentHashMap<>();
    private final class_293 format;
    private final class_293.class_5596 mode;

    public class_1921(String name, class_293 format, class_293.class_5596 mode, int bufferSize, boolean crumbling,
                      boolean translucent, Runnable begin, Runnable end) {
        super(name, begin, end);
        this.format = format;
        this.mode = mode;
    }

    public class_293 format() {
        return format;
    }

    public class_293.class_5596 mode() {
        return mode;
    }

    /** Entity model, alpha-tested cutout. */
    public static class_1921 method_23578(class_2960 texture) {
        return entity("entity_cutout", texture, field_21345);
    }

    /** Entity model, alpha blended. */
    public static class_1921 method_23580(class_2960 texture) {
        return entity("entity_translucent", texture, field_21370);
    }

    /** Entity model lit at full brightness, alpha blended. */
    public static class_1921 method_42600(class_2960 texture) {
        return entity("entity_translucent_emissive", texture, field_21370);
    }

    private static class_1921 entity(String kind, class_2960 texture, class_4668 state) {
        return ENTITY.computeIfAbsent(kind + "[" + texture + "]", name -> method_24049(name, class_290.ENTITY,
                class_293.class_5596.field_27382, 256, true, state == field_21370, class_4688.method_23598()
                        .method_34578(new class_4668.class_5942(() -> null))
                        .texture(texture).method_23615(state).method_23617(true)));
    }

    protected static class_1921 method_24049(String name, class_293 format, class_293.class_5596 mode, int bufferSize,
                                             boolean crumbling, boolean translucent, class_4688 phases) {
        return new class_1921(name, format, mode, bufferSize, crumbling, translucent,
                () -> phases.phases.forEach(class_4668::begin), () -> phases.phases.forEach(class_4668::end)) {
        };
    }

    /** The phases of a layer, built in order. */
    public static final class class_4688 {
        private final List<class_4668> phases;

        private class_4688(List<class_4668> phases) {
            this.phases = phases;
        }

        public static Builder method_23598() {
            return new Builder();
        }

        public static final class Builder {
            private final List<class_4668> phases = new ArrayList<>();

            public Builder method_34578(class_4668.class_5942 shader) {
                phases.add(shader);
                return this;
            }

            Builder texture(class_2960 id) {
                phases.add(new class_4668("texture[" + id + "]", () -> RenderSystem.setShaderTexture(0, id), () -> {
                }));
                return this;
            }

            public Builder method_23615(class_4668 transparency) {
                phases.add(transparency);
                return this;
            }

            public Builder method_23616(class_4668 writeMask) {
                phases.add(writeMask);
                return this;
            }

            public Builder method_23603(class_4668 cull) {
                phases.add(cull);
                return this;
            }

            public class_4688 method_23617(boolean affectsOutline) {
                return new class_4688(List.copyOf(phases));
            }
        }
    }
}
