// Stand-in for Minecraft's GameOptions (class_315): the client's options, with every key binding (the host's and
// those mods registered), read from and written to options.txt in the game directory.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;

import org.lwjgl.glfw.GLFW;

public class class_315 {
    private static final String MOVEMENT = "key.categories.movement";
    private static final String GAMEPLAY = "key.categories.gameplay";
    private static final String MISC = "key.categories.misc";

    public final class_304 keyForward = new class_304("key.forward", class_3675.class_307.field_1668, GLFW.GLFW_KEY_W, MOVEMENT);
    public final class_304 keyBack = new class_304("key.back", class_3675.class_307.field_1668, GLFW.GLFW_KEY_S, MOVEMENT);
    public final class_304 keyLeft = new class_304("key.left", class_3675.class_307.field_1668, GLFW.GLFW_KEY_A, MOVEMENT);
    public final class_304 keyRight = new class_304("key.right", class_3675.class_307.field_1668, GLFW.GLFW_KEY_D, MOVEMENT);
    public final class_304 keyJump = new class_304("key.jump", class_3675.class_307.field_1668, GLFW.GLFW_KEY_SPACE, MOVEMENT);
    public final class_304 keySneak = new class_304("key.sneak", class_3675.class_307.field_1668, GLFW.GLFW_KEY_LEFT_SHIFT, MOVEMENT);
    public final class_304 keyUse = new class_304("key.use", class_3675.class_307.field_1672, GLFW.GLFW_MOUSE_BUTTON_RIGHT, GAMEPLAY);
    public final class_304 field_1835 = new class_304("key.screenshot", class_3675.class_307.field_1668, GLFW.GLFW_KEY_F2, MISC);
    public final class_304 field_1836 = new class_304("key.fullscreen", class_3675.class_307.field_1668, GLFW.GLFW_KEY_F11, MISC);
    public final class_304[] field_1839;

    public boolean field_1842;
    /** Host: the field of view setting, in degrees. */
    public int fov = 70;
    /** Host: the graphics mode is Fabulous (else Fancy). */
    public boolean fabulousGraphics;
    private final class_7172<class_1306> mainArm = new class_7172<>(class_1306.field_6183);
    private final class_7172<class_4061> attackIndicator = new class_7172<>(class_4061.field_18152);
    private final Map<class_3419, Float> volumes = new EnumMap<>(class_3419.class);
    private final int viewDistance = 12;
    private final Path file;

    /** Host: the options of a game whose directory is gameDir; the mods' key bindings join the host's here. */
    public class_315(Path gameDir) {
        this.file = gameDir.resolve("options.txt");
        List<class_304> all = new ArrayList<>(List.of(keyForward, keyBack, keyLeft, keyRight, keyJump, keySneak,
                keyUse, field_1835, field_1836));
        all.addAll(KeyBindingHelper.registered());
        field_1839 = all.toArray(new class_304[0]);
        load();
    }

    private void load() {
        if (!Files.exists(file)) return;
        // An unreadable file, or a volume value that is not a number, throws here, unlike the
        // game, which logs the failed load and goes on.
        try {
            for (String line : Files.readAllLines(file)) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String name = line.substring(0, colon);
                String value = line.substring(colon + 1);
                for (class_304 binding : field_1839) {
                    if (name.equals("key_" + binding.method_1431())) binding.method_1422(class_3675.byName(value));
                }
                for (class_3419 category : class_3419.values()) {
                    if (name.equals("soundCategory_" + category.name)) volumes.put(category, Float.parseFloat(value));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        class_304.method_1426();
    }

    /** Writes every option to options.txt. */
    public void method_1640() {
        List<String> lines = new ArrayList<>();
        for (class_304 binding : field_1839) {
            lines.add("key_" + binding.method_1431() + ":" + binding.method_1428());
        }
        volumes.forEach((category, volume) -> lines.add("soundCategory_" + category.name + ":" + volume));
        // A failed write throws here, unlike the game, which logs the failed save and goes on.
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, lines);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public float method_1630(class_3419 category) {
        return volumes.getOrDefault(category, 1.0F);
    }

    /**
     * View distance is fixed at 12 in this stub, with no option read from options.txt and no clamp
     * to the server's view distance, both of which the game applies.
     */
    public int method_38521() {
        return viewDistance;
    }

    public class_7172<class_1306> method_42552() {
        return mainArm;
    }

    public class_7172<class_4061> method_42565() {
        return attackIndicator;
    }
}
