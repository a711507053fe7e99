// Stand-in for Minecraft's Keyboard (class_309): the window's key events. With a screen open they go to the screen;
// otherwise they press and release the key bindings (F1 hides the HUD).
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_309 {
    private final class_310 client;

    public class_309(class_310 client) {
        this.client = client;
    }

    /** action: 0 released, 1 pressed, 2 repeated. */
    public void method_1466(long window, int key, int scancode, int action, int modifiers) {
        if (window != client.method_22683().method_4490()) return;
        class_3675.held(window, key, action != 0);
        class_3675.class_306 input = class_3675.method_15985(key, scancode);
        if (client.field_1755 != null) {
            class_304.method_1416(input, false);
            if (action != 0) client.field_1755.method_25404(key, scancode, modifiers);
            return;
        }
        class_304.method_1416(input, action != 0);
        if (action != 1) return;
        if (key == GLFW.GLFW_KEY_F1) client.field_1690.field_1842 = !client.field_1690.field_1842;
        class_304.method_1420(input);
    }

    /** Host: presses and releases a key, as a tap on the keyboard does. */
    public void tap(int key) {
        long window = client.method_22683().method_4490();
        method_1466(window, key, 0, 1, 0);
        method_1466(window, key, 0, 0, 0);
    }
}
