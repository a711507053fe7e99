// Stand-in for Minecraft's TypedActionResult (class_1271): an action's outcome with the value it leaves.
package net.minecraft;

public final class class_1271<T> {
    private final boolean success;
    private final T value;

    private class_1271(boolean success, T value) {
        this.success = success;
        this.value = value;
    }

    public static <T> class_1271<T> method_22427(T value) {
        return new class_1271<>(true, value);
    }

    static <T> class_1271<T> pass(T value) {
        return new class_1271<>(false, value);
    }

    /** Host: whether the action went through. */
    public boolean success() {
        return success;
    }

    /** Host: the value left in hand. */
    public T value() {
        return value;
    }
}
