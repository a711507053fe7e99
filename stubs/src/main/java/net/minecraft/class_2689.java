// Stand-in for Minecraft's StateManager (class_2689): every combination of a block's properties, built once, so each
// state is canonical and compares with ==; class_2690 is the builder blocks add their properties to.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

public final class class_2689<O, S> {
    private final List<S> states;

    private class_2689(List<S> states) {
        this.states = Collections.unmodifiableList(states);
    }

    public S method_11664() {
        return states.get(0);
    }

    /** Host: every state, default first. */
    public List<S> states() {
        return states;
    }

    public static final class class_2690<O, S> {
        private final O owner;
        private final List<class_2769<?>> properties = new ArrayList<>();

        public class_2690(O owner) {
            this.owner = owner;
        }

        public class_2690<O, S> method_11667(class_2769<?>... added) {
            for (class_2769<?> property : added) {
                for (class_2769<?> known : properties) {
                    // Only a repeated name is rejected here; Minecraft's builder also rejects an
                    // invalid name or a property with fewer than two values.
                    if (known.name().equals(property.name())) {
                        throw new IllegalArgumentException(owner + " has property " + property.name() + " twice");
                    }
                }
                properties.add(property);
            }
            return this;
        }

        /** Host: builds the states, each from its owner and its property values. */
        @SuppressWarnings("unchecked")
        public class_2689<O, S> build(BiFunction<O, Map<class_2769<?>, Comparable<?>>, S> factory) {
            List<Map<class_2769<?>, Comparable<?>>> combos = new ArrayList<>();
            combos.add(new LinkedHashMap<>());
            // Properties combine in the order they were added, which fixes the state list's order;
            // Minecraft sorts them by name first.
            for (class_2769<?> property : properties) {
                List<Map<class_2769<?>, Comparable<?>>> next = new ArrayList<>();
                for (Map<class_2769<?>, Comparable<?>> combo : combos) {
                    for (Comparable<?> value : property.values()) {
                        Map<class_2769<?>, Comparable<?>> grown = new LinkedHashMap<>(combo);
                        grown.put(property, value);
                        next.add(grown);
                    }
                }
                combos = next;
            }
            Map<Map<class_2769<?>, Comparable<?>>, S> byValues = new HashMap<>();
            List<S> states = new ArrayList<>();
            for (Map<class_2769<?>, Comparable<?>> combo : combos) {
                S state = factory.apply(owner, Collections.unmodifiableMap(combo));
                byValues.put(combo, state);
                states.add(state);
            }
            for (S state : states) {
                if (state instanceof class_2680 blockState) {
                    blockState.link((Map<Map<class_2769<?>, Comparable<?>>, class_2680>) byValues);
                }
            }
            return new class_2689<>(states);
        }
    }
}
