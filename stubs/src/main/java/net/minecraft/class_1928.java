// Stand-in for Minecraft's GameRules (class_1928): named boolean rules with defaults, settable by the host.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1928 {
    public static final class_4313 field_19388 = new class_4313("mobGriefing", true);

    private final Map<class_4313, Boolean> values = new HashMap<>();

    public boolean method_8355(class_4313 key) {
        return values.getOrDefault(key, key.defaultValue);
    }

    /** Host: sets a rule, like /gamerule. */
    public void set(class_4313 key, boolean value) {
        values.put(key, value);
    }

    public static final class class_4313 {
        private final String name;
        private final boolean defaultValue;

        class_4313(String name, boolean defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
