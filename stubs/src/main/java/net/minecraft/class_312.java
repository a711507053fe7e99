// Stand-in for Minecraft's Mouse (class_312): the window's button, scroll and cursor events. With a screen open they go
// to the screen; otherwise buttons press the key bindings and cursor movement turns the player while the cursor is
// locked to the game.
package net.minecraft;

public class class_312 {
    private final class_310 client;
    private boolean locked;
    private double cursorX, cursorY, deltaX, deltaY;

    public class_312(class_310 client) {
        this.client = client;
    }

    /** action: 0 released, 1 pressed. */
    public void method_1601(long window, int button, int action, int modifiers) {
        if (window != client.method_22683().method_4490()) return;
        class_3675.class_306 input = class_3675.class_307.field_1672.method_1447(button);
        if (client.field_1755 != null) {
            if (action == 1) {
                double scale = (double) client.method_22683().method_4486() / client.method_22683().width();
                client.field_1755.method_25402(cursorX * scale, cursorY * scale, button);
            }
            return;
        }
        class_304.method_1416(input, action == 1);
        if (action == 1) class_304.method_1420(input);
    }

    /** Scrolling over the game moves the hotbar selection. */
    public void method_1598(long window, double horizontal, double vertical) {
        if (window != client.method_22683().method_4490() || client.field_1755 != null || client.field_1724 == null
                || vertical == 0) return;
        class_1661 inventory = client.field_1724.method_31548();
        inventory.field_7545 = Math.floorMod(inventory.field_7545 - (int) Math.signum(vertical), 9);
    }

    /** Host: the cursor moved to (x, y) window pixels. */
    public void onCursorPos(long window, double x, double y) {
        if (window != client.method_22683().method_4490()) return;
        deltaX += x - cursorX;
        deltaY += y - cursorY;
        cursorX = x;
        cursorY = y;
    }

    /** Turns the player by the cursor movement since the last frame, while the cursor is locked. */
    public void method_1606() {
        double dx = deltaX;
        double dy = deltaY;
        deltaX = 0;
        deltaY = 0;
        if (locked && client.field_1724 != null && client.field_1755 == null) {
            client.field_1724.method_5872(dx, dy);
        }
    }

    public boolean method_1613() {
        return locked;
    }

    public void method_1612() {
        locked = true;
        deltaX = 0;
        deltaY = 0;
    }

    public void method_1610() {
        locked = false;
    }
}
