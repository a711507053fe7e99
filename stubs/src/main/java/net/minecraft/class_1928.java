// Stand-in for Minecraft's GameRules (class_1928): named boolean rules, each at its default.
package net.minecraft;

public class class_1928 {
    public static final class_4313 field_19388 = new class_4313("mobGriefing", true);

    /**
     * This always gives the rule's default, unlike Minecraft, which returns the world's current
     * setting.
     */
    public boolean method_8355(class_4313 key) {
        return key.defaultValue;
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
