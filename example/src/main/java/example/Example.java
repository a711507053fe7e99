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
import cyou.rimuru.shootingstardemo.registry.ModItems;
import cyou.rimuru.shootingstardemo.spell.SpellEngine;
import cyou.rimuru.shootingstardemo.star.Carving;
import cyou.rimuru.shootingstardemo.star.StarSkill;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.ObjIntConsumer;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2596;
import net.minecraft.class_2680;
import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_332;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_6880;
import net.minecraft.class_757;
import net.minecraft.class_761;
import net.minecraft.class_7833;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

/**
 * Does the host's part for one cast: starts the mod as Fabric does (its fabric.mod.json entrypoints) on the stand-in
 * server and client, joins a player holding the Stellar Remote in front of a mob, selects the skill with its key, uses
 * the remote with a right click, and runs ticks and frames until the spell has run its course. Each frame makes the
 * calls the mod's mixins would make in the game (they are not applied here). Then it prints what happened.
 * Arguments: [skill] [power] (the_shooting_star, gungnir or seven_stars; power in the skill's own units).
 */
public final class Example {
    static class_310 client;
    static MinecraftServer server;
    static class_3222 player;
    static final MixinCamera camera = new MixinCamera();
    static final class_761 worldRenderer = new class_761();
    static final Map<String, Integer> toServer = new TreeMap<>(), toClient = new TreeMap<>(), passes = new TreeMap<>();
    static class_2561 shown;
    static int tick, chatSeen, serverBarSeen, serverChatSeen;

    public static void main(String[] args) throws Exception {
        // The mod logs through slf4j-simple; Maven's -q sets its level to error for the whole JVM, so set it back.
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.showThreadName", "false");
        StarSkill skill = args.length > 0 ? StarSkill.valueOf(args[0].toUpperCase(Locale.ROOT)) : StarSkill.THE_SHOOTING_STAR;
        float power = args.length > 1 ? Float.parseFloat(args[1]) : new float[]{10, 0.5F, 0.25F}[skill.ordinal()];
        Path game = Files.createTempDirectory("shooting-star-example");
        FabricLoader.getInstance().setConfigDir(Files.createDirectories(game.resolve("config")));
        say("fabric.mod.json entrypoints: main " + FabricLoader.getInstance().entrypoints("main")
                + ", client " + FabricLoader.getInstance().entrypoints("client"));
        client = new class_310(game); // runs the "main" then the "client" entrypoints, as the loader does
        if (!RenderSystem.hasContext()) throw new IllegalStateException("no GL context: run under xvfb-run -a");
        say("GL: " + GL11.glGetString(GL11.GL_RENDERER));

        // The world: the player stands far enough away to be outside the zone, looking at a mob on the target.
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
        say(String.format(Locale.ROOT, "joined: Player (survival) holding the remote at %s, a mob of %.0f health at %s;"
                + " block box %dx384x%d around it", xyz(player.method_19538()), mob.method_6032(),
                xyz(mob.method_19538()), 2 * half + 1, 2 * half + 1));
        step();

        // Select the skill with its key, tune it as White Space would, and right-click with the remote.
        client.field_1774.tap(skill.defaultKey());
        step();
        SkillTuning.setPower(skill, power);
        SkillTuning.setSpeed(skill, 3);
        say("tuning: " + SkillTuning.of(skill) + " (damage Infinity erases)");
        Snapshot before = new Snapshot(world, half);
        long started = System.nanoTime();
        use();
        while (tick < 30 || SpellEngine.runningAnywhere(skill) || Carving.lingering() > 0 || FxManager.active()
                || CutsceneDirector.active()) {
            if (tick > 4000) throw new IllegalStateException("the spell did not end");
            step();
        }
        say(String.format(Locale.ROOT, "the spell has run its course (%.1f s)", (System.nanoTime() - started) / 1e9));

        say("second use, during the cooldown:");
        use();
        say("use with an empty main hand (hotbar slot 2):");
        client.field_1724.method_31548().field_7545 = 1;
        step();
        int requests = toServer.getOrDefault("shooting_star_demo:cast_skill", 0);
        use();
        say(toServer.getOrDefault("shooting_star_demo:cast_skill", 0) == requests
                ? "  nothing was cast: no cast request left the client" : "  a cast request was sent!");

        System.out.println("\n== packets the server received (by type id): " + toServer);
        System.out.println("== packets the client received (by type id): " + toClient);
        Map<String, Integer> vanilla = new TreeMap<>();
        for (class_2596 packet : player.field_13987.sent()) vanilla.merge(packet.getClass().getSimpleName(), 1, Integer::sum);
        System.out.println("== vanilla packets the server sent the player (not read back by the stand-in client): " + vanilla);
        System.out.println("== blocks the spell changed, by kind (old -> new: count):");
        before.changes().forEach((change, n) -> System.out.println("  " + change + ": " + n));
        System.out.println(String.format(Locale.ROOT, "== the mob: health %.1f, %s, %s%s", mob.method_6032(),
                mob.method_29504() ? "dead" : "alive", mob.method_31481() ? "removed: " + removal(mob.removalReason())
                        : "not removed", mob.lastDamageSource() == null ? "" : ", last hit by "
                        + (mob.lastDamageSource().type() instanceof class_6880.class_6883<?> key
                        ? key.key().method_29177() : mob.lastDamageSource().type())));
        System.out.println("== effect passes (PostPass programs) and the frames that ran them: " + passes);
        server.stop();
    }

    /** One server tick, one client tick, one frame; what crossed the wire and what the player was told is noted. */
    static void step() {
        class_3244 connection = player.field_13987;
        for (class_3244.Payload p : connection.takeIncoming()) { // looked at, then put back for the server's tick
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
        List<class_2561> chat = client.field_1705.chat();
        for (; chatSeen < chat.size(); chatSeen++) say("  chat: " + chat.get(chatSeen).getString());
        for (; serverBarSeen < player.actionBar.size(); serverBarSeen++)
            say("  action bar (sent by the server): " + player.actionBar.get(serverBarSeen).getString());
        for (; serverChatSeen < player.chat.size(); serverChatSeen++)
            say("  chat (sent by the server): " + player.chat.get(serverChatSeen).getString());
        frame(0);
    }

    /** What the server sent the client, which the client takes in at its next tick. */
    static void noteOutbox() {
        for (class_3244.Payload p : player.field_13987.outbox()) toClient.merge(p.channel().toString(), 1, Integer::sum);
    }

    /** A right click over the game, as ClientFixture gives it, and the step that handles it. */
    static void use() {
        long window = client.method_22683().method_4490();
        client.field_1729.method_1601(window, 1, 1, 0);
        client.field_1729.method_1601(window, 1, 0, 0);
        step();
        step();
    }

    /**
     * One frame as class_757.method_3192 draws it, with each mixin's call where it would run: CameraMixin at the
     * camera update's TAIL, GameRendererMixin (fov RETURN, shake HEAD, hand HEAD, frame RETURN), LevelRendererMixin
     * (HEAD, before the post chain, RETURN) and GuiMixin (HUD HEAD).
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
        FxManager.beforePostChain(); // the stand-in's chain runs first thing in method_22710, under fabulous graphics only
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
            say(String.format(Locale.ROOT, "  cutscene camera: %s yaw %.1f pitch %.1f fov %.1f roll %.1f; passes %s",
                    xyz(camera.pose.position()), camera.yaw, camera.pitch, fov, CutsceneDirector.roll(), ran));
        }
    }

    /** The programs FxManager.render ran this frame: each effect in range adds its passes, then the composite. */
    static List<String> notePasses(float partial) {
        List<String> ran = new ArrayList<>();
        for (StarSkill skill : StarSkill.values()) {
            SpellFx fx = FxManager.latest(skill);
            if (fx == null || fx.focus().method_1022(FxManager.camera()) > fx.range()) continue;
            Frame frame = new Frame(client, partial, FxManager.camera());
            List<PostPass> list = new ArrayList<>();
            fx.passes(frame, list);
            ScreenFx screen = new ScreenFx();
            fx.screen(frame, screen);
            if (!screen.idle()) list.add(new PostPass("screen", u -> { }));
            for (PostPass pass : list) ran.add(pass.program());
        }
        ran.forEach(program -> passes.merge(program, 1, Integer::sum));
        return ran;
    }

    /** The stand-in camera as CameraMixin leaves it: the cutscene's pose, when one is on screen, replaces the eyes'. */
    static final class MixinCamera extends class_4184 {
        CameraPose pose;
        float yaw, pitch;

        void update(class_1297 entity, float partial) {
            method_19321(client.field_1687, entity, false, false, partial);
            yaw = entity.method_36454();
            pitch = entity.method_36455();
            pose = CutsceneDirector.apply(method_19326(), yaw, pitch, partial);
            if (pose != null) {
                method_19325(yaw = pose.yaw(), pitch = pose.pitch());
                method_19322(pose.position());
            }
        }
    }

    /** The blocks in a box around the target, full world height, to count what the spell changed. */
    static final class Snapshot {
        final class_3218 world;
        final int half;
        final List<class_2680> palette = new ArrayList<>();
        final Map<class_2680, Integer> index = new IdentityHashMap<>();
        final short[] ids;

        Snapshot(class_3218 world, int half) {
            this.world = world;
            this.half = half;
            ids = new short[(2 * half + 1) * (2 * half + 1) * (world.method_31600() - world.method_31607())];
            each((state, i) -> ids[i] = (short) (int) index.computeIfAbsent(state, s -> {
                palette.add(s);
                return palette.size() - 1;
            }));
        }

        void each(ObjIntConsumer<class_2680> visit) {
            class_2338.class_2339 pos = new class_2338.class_2339();
            int i = 0;
            for (int x = -half; x <= half; x++)
                for (int z = -half; z <= half; z++)
                    for (int y = world.method_31607(); y < world.method_31600(); y++)
                        visit.accept(world.method_8320(pos.method_10103(x, y, z)), i++);
        }

        Map<String, Integer> changes() {
            Map<String, Integer> counts = new TreeMap<>();
            each((state, i) -> {
                String from = id(palette.get(ids[i])), to = id(state);
                if (!from.equals(to)) counts.merge(from + " -> " + to, 1, Integer::sum);
            });
            return counts;
        }

        static String id(class_2680 state) {
            return String.valueOf(class_7923.field_41175.getId(state.method_26204()));
        }
    }

    /** The stand-in removes a dead entity with field_26998 and a discarded one with field_26999. */
    static String removal(class_1297.class_5529 reason) {
        return reason == class_1297.class_5529.field_26998 ? "killed" : reason == class_1297.class_5529.field_26999
                ? "discarded" : reason.toString();
    }

    static String xyz(class_243 v) {
        return String.format(Locale.ROOT, "(%.1f, %.1f, %.1f)", v.field_1352, v.field_1351, v.field_1350);
    }

    static void say(String line) {
        System.out.println(String.format(Locale.ROOT, "[tick %3d] %s", tick, line));
    }
}
