/*
 * Starts the client once with a saved cutscene setting and checks what the client entrypoint sets
 * up: five key bindings and their categories, the loaded setting, the remote's item renderer, its
 * extra model, three core shaders and the menu key name. It then joins a server, casts Gungnir and
 * checks that the effect receiver starts an effect and that disconnecting clears it. Everything
 * runs in a single test, so one client serves all the checks.
 */
package cyou.rimuru.shootingstardemo.client;

import static org.junit.jupiter.api.Assertions.*;

import cyou.rimuru.shootingstardemo.HostFixture;
import cyou.rimuru.shootingstardemo.client.cinematic.CutsceneDirector;
import cyou.rimuru.shootingstardemo.client.fx.FxManager;
import cyou.rimuru.shootingstardemo.client.item.RemoteRenderer;
import cyou.rimuru.shootingstardemo.magic.MagicItem;
import cyou.rimuru.shootingstardemo.registry.ModItems;
import cyou.rimuru.shootingstardemo.star.StarSkill;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.CoreShaderRegistrationCallback;
import net.minecraft.class_290;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientStartTest {
    /**
     * Static so one folder serves as the client's game folder for the whole class.
     */
    @TempDir
    static Path dir;

    @Test
    void onInitializeClientRegistersTheControlsTheRendererTheShadersAndTheReceivers() throws Exception {
        // The config file has to exist before the client starts, since the check below expects the
        // saved setting to be loaded by then.
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/shooting_star_demo.properties"), "cutscenes=false\n");
        // Start is wrapped in logged() so the entrypoint's start-up message can be checked below.
        String log = HostFixture.logged(() -> ClientFixture.start(dir));
        class_310 client = class_310.method_1551();

        // Collects only the bindings whose translation key names the mod, each as its key's name
        // and its category, so vanilla bindings don't enter the comparison.
        Map<String, String> keys = new TreeMap<>();
        for (class_304 key : client.field_1690.field_1839) {
            if (key.method_1431().contains("shooting_star_demo")) {
                keys.put(key.method_1431(), key.method_1428() + " in " + key.method_1423());
            }
        }
        assertEquals(Map.of(
                "key.shooting_star_demo.skill_menu", "key.keyboard.h in key.category.shooting_star_demo.general",
                "key.shooting_star_demo.cutscenes", "key.keyboard.j in key.category.shooting_star_demo.general",
                "key.shooting_star_demo.stellar_remote.the_shooting_star",
                "key.keyboard.k in key.category.shooting_star_demo.stellar_remote",
                "key.shooting_star_demo.stellar_remote.gungnir", "key.keyboard.i in key.category.shooting_star_demo.stellar_remote",
                "key.shooting_star_demo.stellar_remote.seven_stars",
                "key.keyboard.u in key.category.shooting_star_demo.stellar_remote"), keys);
        assertFalse(CutsceneDirector.enabled(), "the saved cutscene setting is loaded");

        // The remote is drawn by RemoteRenderer, and the model plugin asks for exactly one extra
        // model, the icon.
        assertInstanceOf(RemoteRenderer.class, BuiltinItemRendererRegistry.INSTANCE.get(ModItems.STELLAR_REMOTE));
        List<String> models = new ArrayList<>();
        ModelLoadingPlugin.plugins().forEach(p -> p.onInitializeModelLoader(ids -> {
            for (var id : ids) models.add(id.toString());
        }));
        assertEquals(List.of("shooting_star_demo:item/stellar_remote_icon"), models);
        // Fires the shader event with a collector that also requires every shader to use the same
        // vertex format; exactly these three ids must come back, in this order.
        List<String> shaders = new ArrayList<>();
        CoreShaderRegistrationCallback.EVENT.invoker().registerShaders((id, format, loaded) -> {
            assertSame(class_290.field_1575, format);
            shaders.add(id.toString());
        });
        assertEquals(List.of("shooting_star_demo:armillary_glow", "shooting_star_demo:remote_screen",
                "shooting_star_demo:white_space"), shaders);

        // The menu key name matches the H binding listed above.
        assertEquals("H", MagicItem.menuKeyName.get());
        // The log is passed as the failure message so a mismatch shows what was written.
        assertTrue(log.contains("The Stellar Remote answers to its wielder."), log);

        // The spell-effect receiver starts the effect; leaving the server drops it.
        MinecraftServer server = HostFixture.server();
        class_3222 player = ClientFixture.join(client, server);
        // Gungnir at power 4, damage 10 and speed 1; the client tick that follows delivers the
        // server's effect message to the receiver.
        HostFixture.cast(server, player, StarSkill.GUNGNIR, 4, 10, 1);
        client.tick();
        assertNotNull(FxManager.latest(StarSkill.GUNGNIR));
        // Disconnecting must drop the effect the receiver started.
        client.disconnect();
        assertNull(FxManager.latest(StarSkill.GUNGNIR));
    }
}
