package example;

import com.mojang.blaze3d.systems.RenderSystem;

import cyou.rimuru.shootingstardemo.client.cinematic.CameraPose;
import cyou.rimuru.shootingstardemo.client.cinematic.CutsceneDirector;
import cyou.rimuru.shootingstardemo.client.fx.Frame;
import cyou.rimuru.shootingstardemo.client.fx.FxManager;
import cyou.rimuru.shootingstardemo.client.fx.SpellFx;
import cyou.rimuru.shootingstardemo.client.magic.SkillTuning;
import cyou.rimuru.shootingstardemo.client.magic.WhiteSpace;
import cyou.rimuru.shootingstardemo.client.render.PostPass;
import cyou.rimuru.shootingstardemo.client.render.ScreenFx;
import cyou.rimuru.shootingstardemo.client.render.Watermark;
import cyou.rimuru.shootingstardemo.net.CastSkillPayload;
import cyou.rimuru.shootingstardemo.registry.ModItems;
import cyou.rimuru.shootingstardemo.spell.SpellEngine;
import cyou.rimuru.shootingstardemo.star.Carving;
import cyou.rimuru.shootingstardemo.star.StarSkill;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.*;
import net.minecraft.server.MinecraftServer;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

/**
 * Does the host's part for one cast: starts the mod from its fabric.mod.json entrypoints on the stand-in client and
 * server, joins a player holding the Stellar Remote in front of a mob, selects the skill with its key, right-clicks
 * with the remote, and runs ticks and frames until the spell has run its course; each frame makes the calls the
 * mod's mixins make in the game (they are not applied here). Then it prints what happened.
 * Arguments: [skill [power]], skill one of the_shooting_star, gungnir, seven_stars.
 */
public final class Example {
    static class_310 client;
    static MinecraftServer server;
    static class_3222 player;
    static final MixinCamera camera = new MixinCamera();
    static final class_761 worldRenderer = new class_761();
    static final Map<String, Integer> toServer = new TreeMap<>(), toClient = new TreeMap<>(), passes = new TreeMap<>();
    static class_2561 shown;
    static int tick, chatSeen, serverBarSeen;

    public static void main(String[] args) throws Exception {
        // The mod logs through slf4j-simple; Maven's -q set its level to error for this JVM, so set it back.
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.showThreadName", "false");
        StarSkill skill = StarSkill.valueOf((args.length > 0 ? args[0] : "the_shooting_star").toUpperCase(Locale.ROOT));
        float power = args.length > 1 ? Float.parseFloat(args[1]) : new float[]{10, 0.5F, 0.25F}[skill.ordinal()];
        Path game = Files.createTempDirectory("shooting-star-example");
        FabricLoader.getInstance().setConfigDir(Files.createDirectories(game.resolve("config")));
        say("fabric.mod.json entrypoints: main " + FabricLoader.getInstance().entrypoints("main")
                + ", client " + FabricLoader.getInstance().entrypoints("client"));
        client = new class_310(game); // the client starts: the "main" then the "client" entrypoints run
        say("GL: " + GL11.glGetString(GL11.GL_RENDERER));

        // The player stands outside the zone (and Gungnir's blast ring), looking at a mob on the target.
        double reach = power * skill.power().blocks(), away = (skill == StarSkill.GUNGNIR ? 2.5 : 1) * reach + 30;
        server = new MinecraftServer();
        class_3218 world = server.overworld();
        class_1309 mob = new class_1309(new class_1299<>("zombie", 0.6F, 1.95F), world, 20F) {
        };
        mob.setPosition(0.5, 0, 0.5);
        world.addEntity(mob);
        player = server.join("Player", 0.5, 0, 0.5 - away);
        player.setGameMode(class_1657.GameMode.SURVIVAL);
        player.setStackInHand(class_1268.field_5808, new class_1799(ModItems.STELLAR_REMOTE));
        player.method_36457((float) Math.toDegrees(Math.atan2(player.method_33571().field_1351 - 1, away)));
        noteOutbox();
        client.connect(player);
        int half = (int) Math.min(96, Math.ceil(reach * 1.15) + 8);
        say(String.format(Locale.ROOT, "joined: Player (survival, holding the remote) at %s facing a mob of %.0f health"
                + " at %s; blocks are counted in the %d-block square around it", xyz(player.method_19538()),
                mob.method_6032(), xyz(mob.method_19538()), 2 * half + 1));
        step();

        // The skill's key selects it; power and speed are set as White Space sets them; then a right click.
        client.field_1774.tap(skill.defaultKey());
        step();
        SkillTuning.setPower(skill, power);
        SkillTuning.setSpeed(skill, 3);
        say("tuning: " + SkillTuning.of(skill) + " (infinite damage erases)");
        class_2248[] before = blocks(world, half);
        long started = System.nanoTime();
        use();
        while (tick < 30 || SpellEngine.runningAnywhere(skill) || Carving.lingering() > 0 || FxManager.active()
                || CutsceneDirector.active()) {
            if (tick > 4000) throw new IllegalStateException("the spell did not end");
            step();
        }
        say(String.format(Locale.ROOT, "the spell has run its course (%.1f s)", (System.nanoTime() - started) / 1e9));

        say("a second use, during the cooldown:");
        use();
        say("a use with an empty main hand (hotbar slot 2 selected):");
        client.field_1724.method_31548().field_7545 = 1;
        step();
        String cast = CastSkillPayload.TYPE.getId().toString();
        int requests = toServer.getOrDefault(cast, 0);
        use();
        say(toServer.getOrDefault(cast, 0) == requests ? "  nothing was cast (no cast request)" : "  a cast was sent!");

        System.out.println("\n== packets the server received, by type id: " + toServer);
        System.out.println("== packets the client received, by type id: " + toClient);
        Map<String, Integer> vanilla = new TreeMap<>();
        for (class_2596 packet : player.field_13987.sent()) vanilla.merge(packet.getClass().getSimpleName(), 1, Integer::sum);
        System.out.println("== vanilla packets the server sent (the stand-in client does not read them): " + vanilla);
        System.out.println("== blocks the spell changed, by kind (old -> new: count):");
        class_2248[] after = blocks(world, half);
        Map<String, Integer> changed = new TreeMap<>();
        for (int i = 0; i < after.length; i++) {
            if (before[i] != after[i]) changed.merge(id(before[i]) + " -> " + id(after[i]), 1, Integer::sum);
        }
        changed.forEach((change, n) -> System.out.println("  " + change + ": " + n));
        class_1297.class_5529 removal = mob.removalReason(); // the stand-in removes the dead with field_26998
        System.out.println(String.format(Locale.ROOT, "== the mob: health %.1f, %s, %s, last hit: %s", mob.method_6032(),
                mob.method_29504() ? "dead" : "alive", removal == null ? "not removed" : "removed ("
                        + (removal == class_1297.class_5529.field_26998 ? "killed" : removal) + ")",
                mob.lastDamageSource() == null ? "none" : mob.lastDamageSource().type()
                        instanceof class_6880.class_6883<?> type ? type.key().method_29177() : "?"));
        System.out.println("== effect passes (PostPass programs) run, with the number of frames: " + passes);
        server.stop();
    }

    /** One server tick, one client tick and (every second tick) a frame, noting what crossed the wire and what the player was told. */
    static void step() {
        class_3244 connection = player.field_13987;
        for (class_3244.Payload p : connection.takeIncoming()) { // looked at, and put back for the server's tick
            toServer.merge(p.channel().toString(), 1, Integer::sum);
            connection.queueIncoming(p.channel(), p.bytes());
        }
        server.tick();
        noteOutbox();
        client.tick();
        tick++;
        class_2561 bar = client.field_1705.overlayMessage();
        if (bar != null && bar != shown) say("  action bar: " + bar.getString());
        shown = bar;
        for (; chatSeen < client.field_1705.chat().size(); chatSeen++) {
            say("  chat: " + client.field_1705.chat().get(chatSeen).getString());
        }
        for (; serverBarSeen < player.actionBar.size(); serverBarSeen++) {
            say("  action bar, from the server: " + player.actionBar.get(serverBarSeen).getString());
        }
        if (tick % 2 == 0) frame(0); // 10 frames a second, about what software GL draws here
    }

    /** What the server sent the client, taken in at the client's next tick. */
    static void noteOutbox() {
        for (class_3244.Payload p : player.field_13987.outbox()) toClient.merge(p.channel().toString(), 1, Integer::sum);
    }

    /** A right click over the game (the use key), then the steps that handle it. */
    static void use() {
        long window = client.method_22683().method_4490();
        client.field_1729.method_1601(window, 1, 1, 0);
        client.field_1729.method_1601(window, 1, 0, 0);
        step();
        step();
    }

    /**
     * One frame as the stand-in's class_757.method_3192 draws it, with each mixin's call where it runs: CameraMixin
     * (method_19321 TAIL), GameRendererMixin (fov at method_3196 RETURN, shake at method_3198 HEAD, hand at
     * method_3172 HEAD, frame mark at method_3192 RETURN), LevelRendererMixin (method_22710 HEAD, before its post
     * chain, RETURN) and GuiMixin (method_1753 HEAD).
     */
    static void frame(float partial) {
        class_757 renderer = client.gameRenderer();
        class_276 main = client.method_1522();
        client.field_1729.method_1606();
        camera.update(client.method_1560(), partial);
        double fov = renderer.method_3196(camera, partial, true);
        if (CutsceneDirector.active()) fov = CutsceneDirector.fov((float) fov);
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(fov),
                (float) main.field_1482 / main.field_1481, 0.05F, 1024F);
        RenderSystem.setProjectionMatrix(projection);
        class_4587 pose = new class_4587();
        FxManager.applyShake(pose, partial);
        renderer.method_3198(pose, partial);
        pose.method_22907(class_7833.field_40714.rotationDegrees(camera.pitch));
        pose.method_22907(class_7833.field_40716.rotationDegrees(camera.yaw + 180F));
        FxManager.capture(pose.method_23760().method_23761(), projection);
        FxManager.beforePostChain(); // the stand-in's chain runs right after its clear, under fabulous graphics only
        worldRenderer.method_22710(pose, partial, System.nanoTime(), false, camera, renderer, null, projection);
        FxManager.render(camera, partial);
        List<String> ran = notePasses(partial);
        RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, false);
        if (!CutsceneDirector.active() && !WhiteSpace.covered()) renderer.method_3172(new class_4587(), camera, partial);
        class_332 gui = new class_332(client.method_22683().method_4486(), client.method_22683().method_4502());
        RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(0, gui.method_51421(), gui.method_51443(), 0, -1000, 1000));
        RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, false);
        WhiteSpace.beforeHud();
        if (CutsceneDirector.hideHud()) {
            FxManager.renderFilmHud(gui, partial);
            CutsceneDirector.renderHud(gui, partial);
        } else {
            client.field_1705.method_1753(gui, partial);
        }
        if (client.field_1755 != null) client.field_1755.method_25394(gui, 0, 0, partial);
        Watermark.draw();
        if (camera.pose != null && tick % 20 == 0) {
            say(String.format(Locale.ROOT, "  cutscene camera %s yaw %.1f pitch %.1f fov %.1f roll %.1f; passes %s",
                    xyz(camera.pose.position()), camera.yaw, camera.pitch, fov, CutsceneDirector.roll(), ran));
        }
    }

    /** The programs FxManager.render ran: each effect within its range adds its passes, then the composite. */
    static List<String> notePasses(float partial) {
        List<String> ran = new ArrayList<>();
        for (StarSkill skill : StarSkill.values()) {
            SpellFx fx = FxManager.latest(skill);
            if (fx == null || fx.focus().method_1022(FxManager.camera()) > fx.range()) continue;
            Frame frame = new Frame(client, partial, FxManager.camera());
            List<PostPass> list = new ArrayList<>();
            fx.passes(frame, list);
            list.forEach(pass -> ran.add(pass.program()));
            ScreenFx screen = new ScreenFx();
            fx.screen(frame, screen);
            if (!screen.idle()) ran.add("screen");
        }
        ran.forEach(program -> passes.merge(program, 1, Integer::sum));
        return ran;
    }

    /** The stand-in camera as CameraMixin leaves it: a cutscene's pose, while one is on screen, replaces the eyes'. */
    static final class MixinCamera extends class_4184 {
        CameraPose pose;
        float yaw, pitch;

        void update(class_1297 entity, float partial) {
            method_19321(client.field_1687, entity, false, false, partial);
            pose = CutsceneDirector.apply(method_19326(), yaw = entity.method_36454(), pitch = entity.method_36455(), partial);
            if (pose != null) {
                method_19325(yaw = pose.yaw(), pitch = pose.pitch());
                method_19322(pose.position());
            }
        }
    }

    /** The block kinds in a box around the target, the world's full height. */
    static class_2248[] blocks(class_3218 world, int half) {
        int height = world.method_31600() - world.method_31607(), side = 2 * half + 1;
        class_2248[] blocks = new class_2248[side * side * height];
        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int i = 0; i < blocks.length; i++) {
            pos.method_10103(i / height / side - half, world.method_31607() + i % height, i / height % side - half);
            blocks[i] = world.method_8320(pos).method_26204();
        }
        return blocks;
    }

    static String id(class_2248 block) {
        return String.valueOf(class_7923.field_41175.getId(block));
    }

    static String xyz(class_243 v) {
        return String.format(Locale.ROOT, "(%.1f, %.1f, %.1f)", v.field_1352, v.field_1351, v.field_1350);
    }

    static void say(String line) {
        System.out.println(String.format(Locale.ROOT, "[tick %3d] %s", tick, line));
    }
}
