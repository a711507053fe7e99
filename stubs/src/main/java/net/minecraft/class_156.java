// Stand-in for Minecraft's Util (class_156): the worker pool, the millisecond clock and the operating system.
package net.minecraft;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class class_156 {
    private static final ExecutorService WORKER = Executors.newFixedThreadPool(
            Math.max(1, Runtime.getRuntime().availableProcessors() - 1), task -> {
                Thread thread = new Thread(task, "Worker-Main");
                thread.setDaemon(true);
                return thread;
            });

    private class_156() {
    }

    public static ExecutorService method_18349() {
        return WORKER;
    }

    /** Milliseconds from a monotonic clock. */
    public static long method_658() {
        return System.nanoTime() / 1_000_000L;
    }

    public static class_158 method_668() {
        String os = System.getProperty("os.name").toLowerCase(Locale.ROOT);
        if (os.contains("win")) return class_158.field_1133;
        if (os.contains("mac")) return class_158.field_1137;
        return os.contains("linux") || os.contains("unix") ? class_158.field_1135 : class_158.field_1132;
    }

    public enum class_158 {
        field_1135, // Linux
        field_1133, // Windows
        field_1137, // macOS
        field_1132  // anything else
    }
}
