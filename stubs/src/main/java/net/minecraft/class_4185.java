// Stand-in for Minecraft's ButtonWidget (class_4185): a labelled button that runs its action when clicked.
package net.minecraft;

public class class_4185 {
    private final class_2561 message;
    private final class_4241 onPress;
    private final int x, y, width, height;

    private class_4185(class_2561 message, class_4241 onPress, int x, int y, int width, int height) {
        this.message = message;
        this.onPress = onPress;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    /** Host: a dark plate with the label centred on it. */
    public void render(class_332 g, class_327 font) {
        g.method_25294(x, y, x + width, y + height, 0xFF3C3C3C);
        g.method_49601(x, y, width, height, 0xFF000000);
        g.method_27534(font, message, x + width / 2, y + (height - 8) / 2, 0xFFFFFFFF);
    }

    /** Host: a left click inside the button presses it. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Unlike the game's button, which must also be active and visible and plays a click sound,
        // this press checks only the left button and the bounds.
        if (button != 0 || mouseX < x || mouseY < y || mouseX >= x + width || mouseY >= y + height) return false;
        onPress.onPress(this);
        return true;
    }

    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    public static final class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x, y, width = 150, height = 20;

        class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(message, onPress, x, y, width, height);
        }
    }
}
