// Stand-in for Minecraft's KeyBinding (class_304): a named binding to a key that counts its presses and tracks whether
// its key is held; key events reach the binding bound to that key.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_304 {
    private static final Map<String, class_304> KEYS_BY_ID = new LinkedHashMap<>();
    private static final Map<class_3675.class_306, class_304> KEY_TO_BINDINGS = new HashMap<>();

    private final String translationKey;
    private final String category;
    private class_3675.class_306 boundKey;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.category = category;
        this.boundKey = type.method_1447(code);
        KEYS_BY_ID.put(translationKey, this);
        KEY_TO_BINDINGS.put(boundKey, this);
    }

    /** Host: the key went down; a press is counted for the binding on it. */
    public static void method_1420(class_3675.class_306 key) {
        class_304 binding = KEY_TO_BINDINGS.get(key);
        if (binding != null) ++binding.timesPressed;
    }

    /** Host: the key is now held (or released). */
    public static void method_1416(class_3675.class_306 key, boolean pressed) {
        class_304 binding = KEY_TO_BINDINGS.get(key);
        if (binding != null) binding.pressed = pressed;
    }

    /** Re-reads every keyboard binding's held state from the window. */
    public static void method_1424() {
        long window = class_310.method_1551().method_22683().method_4490();
        for (class_304 binding : KEYS_BY_ID.values()) {
            if (binding.boundKey.type == class_3675.class_307.field_1668 && binding.boundKey != class_3675.field_16237) {
                binding.pressed = class_3675.method_15987(window, binding.boundKey.code);
            }
        }
    }

    /** Releases every binding and drops counted presses. */
    public static void method_1437() {
        for (class_304 binding : KEYS_BY_ID.values()) {
            binding.pressed = false;
            binding.timesPressed = 0;
        }
    }

    /** Rebuilds the key lookup after bindings changed keys. */
    public static void method_1426() {
        KEY_TO_BINDINGS.clear();
        for (class_304 binding : KEYS_BY_ID.values()) {
            KEY_TO_BINDINGS.put(binding.boundKey, binding);
        }
    }

    /** Takes one counted press, if any. */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        --timesPressed;
        return true;
    }

    public boolean method_1434() {
        return pressed;
    }

    public String method_1431() {
        return translationKey;
    }

    public String method_1423() {
        return category;
    }

    public boolean method_1415() {
        return boundKey.equals(class_3675.field_16237);
    }

    public void method_1422(class_3675.class_306 key) {
        boundKey = key;
    }

    public String method_1428() {
        return boundKey.method_1441();
    }

    public class_2561 method_16007() {
        return class_2561.method_43471(boundKey.method_1441());
    }

    /** Whether both bindings are on the same key. */
    public boolean method_1435(class_304 other) {
        return boundKey.equals(other.boundKey);
    }

    public boolean method_1417(int keyCode, int scanCode) {
        return keyCode == class_3675.field_16237.method_1444()
                ? boundKey.type == class_3675.class_307.field_1671 && boundKey.code == scanCode
                : boundKey.type == class_3675.class_307.field_1668 && boundKey.code == keyCode;
    }

    public boolean method_1433(int button) {
        return boundKey.type == class_3675.class_307.field_1672 && boundKey.code == button;
    }
}
