// Stand-in for Minecraft's RegistryEntry (class_6880): a registry value, with class_6883 the form that knows its key.
package net.minecraft;

public interface class_6880<T> {
    T comp_349();

    final class class_6883<T> implements class_6880<T> {
        private final class_5321<T> key;
        private final T value;

        public class_6883(class_5321<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public T comp_349() {
            return value;
        }

        /** Host: the entry's key. */
        public class_5321<T> key() {
            return key;
        }
    }
}
