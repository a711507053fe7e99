package cyou.rimuru.shootingstardemo.client.fx;

import cyou.rimuru.shootingstardemo.HostFixture;
import cyou.rimuru.shootingstardemo.client.ClientFixture;
import cyou.rimuru.shootingstardemo.client.cinematic.CameraPose;
import cyou.rimuru.shootingstardemo.client.cinematic.CutsceneDirector;
import cyou.rimuru.shootingstardemo.magic.SkillSet;
import cyou.rimuru.shootingstardemo.net.SpellFxPayload;
import cyou.rimuru.shootingstardemo.star.StarSkill;

import java.nio.file.Path;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_4184;
import net.minecraft.server.MinecraftServer;

/**
 * The client started as the game starts it (the mod's entrypoints), joined to a flat server as "Player" at
 * (0.5, 0, 0.5) facing +z. Each frame stands where CameraMixin and GuiMixin would run: the camera takes the
 * cutscene's pose from CutsceneDirector.apply, and while the HUD is hidden the film HUD is drawn.
 */
final class FxHost {
    static class_310 client;
    static MinecraftServer server;
    static class_3222 player;
    static final FilmCamera camera = new FilmCamera();

    private FxHost() {
    }

    static void start(Path game) {
        client = ClientFixture.start(game);
        server = HostFixture.server();
        player = ClientFixture.join(client, server);
    }

    /** The server sends a cast of the skill by {@code caster} at (x, 0, z); the next client tick receives it. */
    static SpellFx send(class_3222 caster, StarSkill skill, float power, float speed, double x, double z) {
        ServerPlayNetworking.send(player, new SpellFxPayload(SkillSet.indexOf(skill), caster.method_5628(),
                caster.method_23317(), 0, caster.method_23321(), x, 0, z, caster.method_36454(), 42L, new int[0], 0,
                power, speed));
        frame();
        return FxManager.latest(skill);
    }

    /** One client tick, then one frame; returns its HUD draws: the film HUD in place of the game's while hidden. */
    static class_332 frame() {
        client.tick();
        camera.update(0);
        if (!CutsceneDirector.hideHud()) return client.render(0);
        class_332 g = new class_332(client.method_22683().method_4486(), client.method_22683().method_4502());
        FxManager.renderFilmHud(g, 0);
        CutsceneDirector.renderHud(g, 0);
        return g;
    }

    /** The camera with CameraMixin's hook at the end of its update. */
    static final class FilmCamera extends class_4184 {
        CameraPose pose;

        void update(float partial) {
            class_1297 entity = client.field_1724;
            method_19321(client.field_1687, entity, false, false, partial);
            pose = CutsceneDirector.apply(method_19326(), entity.method_36454(), entity.method_36455(), partial);
            if (pose != null) {
                method_19325(pose.yaw(), pose.pitch());
                method_19322(pose.position());
            }
        }
    }
}
