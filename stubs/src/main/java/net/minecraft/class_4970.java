// Stand-in for Minecraft's AbstractBlock (class_4970): the block base with its Settings (class_2251) and the state
// predicates the settings take (class_4972, class_4973).
package net.minecraft;

import java.util.function.ToIntFunction;

public abstract class class_4970 {
    protected final class_2251 settings;

    protected class_4970(class_2251 settings) {
        this.settings = settings;
    }

    public interface class_4972 {
        boolean test(class_2680 state, class_1922 world, class_2338 pos);
    }

    public interface class_4973<A> {
        boolean test(class_2680 state, class_1922 world, class_2338 pos, A type);
    }

    public static class class_2251 {
        float hardness;
        float resistance;
        boolean requiresTool;
        boolean air;
        class_3620 mapColor = class_3620.field_16008;
        class_2498 sounds = class_2498.field_11544;
        class_3619 pistonBehavior = class_3619.field_15974;
        ToIntFunction<class_2680> luminance = state -> 0;
        class_4972 emissive = (state, world, pos) -> false;
        /**
         * The game's default lets a mob spawn only on a block whose top face is a full solid
         * square and whose luminance is under 14; this stub allows any state that is not air.
         */
        class_4973<class_1299<?>> allowsSpawning = (state, world, pos, type) -> !state.method_26215();

        public static class_2251 method_9637() {
            return new class_2251();
        }

        /** Host: the settings of the empty block. */
        static class_2251 air() {
            class_2251 settings = new class_2251();
            settings.air = true;
            return settings;
        }

        public class_2251 method_9629(float hardness, float resistance) {
            this.hardness = hardness;
            this.resistance = Math.max(0.0F, resistance);
            return this;
        }

        public class_2251 method_31710(class_3620 color) {
            this.mapColor = color;
            return this;
        }

        public class_2251 method_9626(class_2498 sounds) {
            this.sounds = sounds;
            return this;
        }

        public class_2251 method_9631(ToIntFunction<class_2680> luminance) {
            this.luminance = luminance;
            return this;
        }

        public class_2251 method_26249(class_4972 emissive) {
            this.emissive = emissive;
            return this;
        }

        public class_2251 method_29292() {
            this.requiresTool = true;
            return this;
        }

        public class_2251 method_26235(class_4973<class_1299<?>> allowsSpawning) {
            this.allowsSpawning = allowsSpawning;
            return this;
        }

        public class_2251 method_50012(class_3619 behavior) {
            this.pistonBehavior = behavior;
            return this;
        }
    }
}
