// Stand-in for Fabric API's KeyBindingHelper: mods' key bindings, which the options (class_315) take in beside the
// host's own, so they show in the controls and are saved in options.txt.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private static final List<class_304> REGISTERED = new ArrayList<>();

    private KeyBindingHelper() {
    }

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        for (class_304 existing : REGISTERED) {
            if (existing.method_1431().equals(keyBinding.method_1431())) {
                throw new IllegalArgumentException("Attempted to register the key binding " + keyBinding.method_1431() + " twice");
            }
        }
        REGISTERED.add(keyBinding);
        return keyBinding;
    }

    /** Host: the bindings registered so far, in order. */
    public static List<class_304> registered() {
        return Collections.unmodifiableList(REGISTERED);
    }
}
