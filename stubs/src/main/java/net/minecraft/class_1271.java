// Stand-in for Minecraft's TypedActionResult (class_1271): an action's outcome.
package net.minecraft;

public final class class_1271<T> {
    private final boolean success;

    private class_1271(boolean success) {
        this.success = success;
    }

    public static <T> class_1271<T> method_22427(T value) {
        return new class_1271<>(true);
    }

    static <T> class_1271<T> pass() {
        return new class_1271<>(false);
    }

    /** Host: whether the action went through. */
    public boolean success() {
        return success;
    }
}
