package cyou.rimuru.shootingstardemo;

import cyou.rimuru.shootingstardemo.magic.SkillSet;
import cyou.rimuru.shootingstardemo.net.CastSkillPayload;
import cyou.rimuru.shootingstardemo.registry.ModItems;
import cyou.rimuru.shootingstardemo.star.StarSkill;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.networking.v1.PacketType;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * The shared test set-up: starts the mod as the host does (the "main" entrypoint of fabric.mod.json, once per JVM),
 * makes a server with a flat world whose ground top is at Y 0, joins players holding the Stellar Remote, spawns mobs,
 * sends cast requests as a client would (bytes through the payload's write()), runs ticks and captures the log.
 */
public final class HostFixture {
    private HostFixture() {
    }

    /** Calls the mod's main entrypoint (the loader runs it once per launch). */
    public static void start() {
        FabricLoader.getInstance().invokeEntrypoints("main");
    }

    /** What is logged (slf4j-simple writes to System.err) while {@code run} runs. */
    public static String logged(Runnable run) {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            run.run();
        } finally {
            System.setErr(err);
        }
        return log.toString();
    }

    /** A fresh server with the mod started. */
    public static MinecraftServer server() {
        start();
        return new MinecraftServer();
    }

    /** Joins a player at (x, 0, z), on the ground, facing yaw/pitch, in the given mode, holding the remote. */
    public static class_3222 caster(MinecraftServer server, String name, class_1657.GameMode mode, double x, double z,
            float yaw, float pitch) {
        class_3222 player = server.join(name, x, 0, z);
        player.setGameMode(mode);
        player.method_36456(yaw);
        player.method_36457(pitch);
        player.setStackInHand(class_1268.field_5808, new class_1799(ModItems.STELLAR_REMOTE));
        return player;
    }

    /** Turns the player to look at a point from their eyes. */
    public static void lookAt(class_3222 player, double x, double y, double z) {
        double dx = x - player.method_23317(), dy = y - player.method_33571().field_1351, dz = z - player.method_23321();
        player.method_36456((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
        player.method_36457((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
    }

    /** A plain mob of 20 health standing at (x, y, z). */
    public static class_1309 mob(class_3218 world, double x, double y, double z) {
        class_1309 mob = new class_1309(new class_1299<>("zombie", 0.6F, 1.95F), world, 20.0F) {
        };
        mob.setPosition(x, y, z);
        world.addEntity(mob);
        return mob;
    }

    /** Sends a cast request from the player's client and runs the tick that handles it. */
    public static void cast(MinecraftServer server, class_3222 player, StarSkill skill, float power, float damage, float speed) {
        CastSkillPayload payload = new CastSkillPayload(SkillSet.indexOf(skill), power, damage, speed);
        ServerPlayNetworking.receive(player, CastSkillPayload.TYPE.getId(), PacketType.encode(payload));
        server.tick();
    }

    /** Ticks until the condition holds; fails after {@code max} ticks. */
    public static void tickUntil(MinecraftServer server, BooleanSupplier done, int max) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) {
            server.tick();
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("not done after " + max + " ticks");
        }
    }

    /** The number of blocks of any kind but air in the column from the world's bottom to its top. */
    public static int solidInColumn(class_1937 world, int x, int z) {
        int n = 0;
        for (int y = world.method_31607(); y < world.method_31600(); y++) {
            if (!world.method_8320(new net.minecraft.class_2338(x, y, z)).method_26215()) {
                n++;
            }
        }
        return n;
    }
}
