// Stand-in for Minecraft's InputUtil (class_3675): keys as (type, code), their names, and which keys are held down
// in a window, as the window's key events report them.
package net.minecraft;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.lwjgl.glfw.GLFW;

public final class class_3675 {
    public static final class_306 field_16237 = class_307.field_1668.method_1447(GLFW.GLFW_KEY_UNKNOWN);

    /** Held keys per window, kept by class_309 from the key events it handles. */
    private static final Map<Long, Set<Integer>> HELD = new HashMap<>();

    private class_3675() {
    }

    public static class_306 method_15985(int keyCode, int scanCode) {
        return keyCode == GLFW.GLFW_KEY_UNKNOWN ? class_307.field_1671.method_1447(scanCode)
                : class_307.field_1668.method_1447(keyCode);
    }

    public static boolean method_15987(long window, int code) {
        return HELD.getOrDefault(window, Set.of()).contains(code);
    }

    /** Host: the key with this translation key (as options.txt stores it), or the unknown key. */
    static class_306 byName(String name) {
        class_307 type = name.startsWith("key.mouse.") ? class_307.field_1672 : class_307.field_1668;
        for (int code = -1; code <= GLFW.GLFW_KEY_LAST; code++) {
            if (type.name(code).equals(name)) return type.method_1447(code);
        }
        return field_16237;
    }

    /** Host: a key went down (action 1) or up (action 0) in the window. */
    static void held(long window, int code, boolean down) {
        Set<Integer> keys = HELD.computeIfAbsent(window, w -> new HashSet<>());
        if (down) keys.add(code);
        else keys.remove(code);
    }

    public static final class class_306 {
        final class_307 type;
        final int code;
        private final String name;

        private class_306(class_307 type, int code) {
            this.type = type;
            this.code = code;
            this.name = type.name(code);
        }

        public int method_1444() {
            return code;
        }

        public String method_1441() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public enum class_307 {
        field_1668("key.keyboard"), // a key, by GLFW key code
        field_1671("scancode"),     // a key without a key code, by scancode
        field_1672("key.mouse");    // a mouse button

        private final String prefix;
        private final Map<Integer, class_306> keys = new HashMap<>();

        class_307(String prefix) {
            this.prefix = prefix;
        }

        public class_306 method_1447(int code) {
            return keys.computeIfAbsent(code, c -> new class_306(this, c));
        }

        /** The translation key: letters and digits by themselves, F-keys and a few named keys by name. */
        String name(int code) {
            if (this == field_1672) {
                return switch (code) {
                    case 0 -> "key.mouse.left";
                    case 1 -> "key.mouse.right";
                    case 2 -> "key.mouse.middle";
                    default -> "key.mouse." + (code + 1);
                };
            }
            if (this == field_1671) return prefix + "." + code;
            if (code >= GLFW.GLFW_KEY_A && code <= GLFW.GLFW_KEY_Z || code >= GLFW.GLFW_KEY_0 && code <= GLFW.GLFW_KEY_9) {
                return prefix + "." + Character.toString(code).toLowerCase(Locale.ROOT);
            }
            if (code >= GLFW.GLFW_KEY_F1 && code <= GLFW.GLFW_KEY_F25) return prefix + ".f" + (code - GLFW.GLFW_KEY_F1 + 1);
            return prefix + "." + switch (code) {
                case GLFW.GLFW_KEY_SPACE -> "space";
                case GLFW.GLFW_KEY_ESCAPE -> "escape";
                case GLFW.GLFW_KEY_ENTER -> "enter";
                case GLFW.GLFW_KEY_TAB -> "tab";
                case GLFW.GLFW_KEY_BACKSPACE -> "backspace";
                case GLFW.GLFW_KEY_DELETE -> "delete";
                case GLFW.GLFW_KEY_LEFT_SHIFT -> "left.shift";
                case GLFW.GLFW_KEY_LEFT_CONTROL -> "left.control";
                case GLFW.GLFW_KEY_UP -> "up";
                case GLFW.GLFW_KEY_DOWN -> "down";
                case GLFW.GLFW_KEY_LEFT -> "left";
                case GLFW.GLFW_KEY_RIGHT -> "right";
                default -> "unknown";
            };
        }
    }
}
