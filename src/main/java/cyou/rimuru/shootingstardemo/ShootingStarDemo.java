/*
 * Sets up the mod on the server by running each content init in a fixed order and then wiring cast
 * packets, player joins, per-tick work and shutdown into Fabric events. Cast packets from clients
 * carry a skill index and tuning values into Casting.request. Joins resync cooldowns and then let
 * GreaterTeleportation act. Each server tick ends with SpellEngine and then Erasure, and stopping
 * the server clears SpellEngine and Casting.
 */
package cyou.rimuru.shootingstardemo;

import cyou.rimuru.shootingstardemo.magic.Casting;
import cyou.rimuru.shootingstardemo.magic.SkillSet;
import cyou.rimuru.shootingstardemo.net.CastSkillPayload;
import cyou.rimuru.shootingstardemo.registry.ModBlocks;
import cyou.rimuru.shootingstardemo.registry.ModItems;
import cyou.rimuru.shootingstardemo.registry.ModSkills;
import cyou.rimuru.shootingstardemo.registry.ModSounds;
import cyou.rimuru.shootingstardemo.spell.GreaterTeleportation;
import cyou.rimuru.shootingstardemo.spell.SpellEngine;
import cyou.rimuru.shootingstardemo.star.Erasure;
import cyou.rimuru.shootingstardemo.star.Gungnir;
import cyou.rimuru.shootingstardemo.star.SevenStars;
import cyou.rimuru.shootingstardemo.star.ShootingStar;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

/**
 * Server-side entrypoint: registers content, the cast receiver, and the tick and lifecycle hooks.
 */
public final class ShootingStarDemo implements ModInitializer {

    public static final String MOD_ID = "shooting_star_demo";

    public static final ModLog LOGGER = new ModLog();

    /**
     * Both constants are decoded from Base64 as UTF-8 once, during class initialization; the
     * notice is appended to the startup log line.
     */
    public static final String DEMO_NOTICE = decoded(
            "RGVtbyBtYWRlIGJ5IHRpa3Rvay5jb20vQHJpbXVydS5kZXYgLSBBbGwgcmlnaHRzIHJlc2VydmVk");
    public static final String DEMO_HANDLE = decoded("dGlrdG9rLmNvbS9AcmltdXJ1LmRldg==");

    @Override
    public void onInitialize() {
        // Content init runs before any receiver or event hook below is registered.
        ModSounds.init();
        ModBlocks.init();
        ModSkills.init();
        ModItems.init();
        ShootingStar.init();
        Gungnir.init();
        SevenStars.init();

        // Unpacks each cast payload field by field into Casting.request along with the sending
        // player; the client builds these from SkillSet.indexOf and its Tuning.
        ServerPlayNetworking.registerGlobalReceiver(CastSkillPayload.TYPE,
                (payload, player, responseSender) -> Casting.request(player,
                        payload.skill(), payload.power(), payload.damage(), payload.speed()));

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // Both calls take their argument from handler.method_32311(), and cooldown sync runs
            // first.
            Casting.syncCooldowns(handler.method_32311());
            GreaterTeleportation.onJoin(handler.method_32311());
        });
        // Registered in this order, so SpellEngine.tick runs before Erasure.tick at the end of
        // each server tick.
        ServerTickEvents.END_SERVER_TICK.register(SpellEngine::tick);
        ServerTickEvents.END_SERVER_TICK.register(Erasure::tick);
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            SpellEngine.clear();
            Casting.clear();
        });
        LOGGER.info("The Shooting Star demo is armed with {} skills. {}",
                SkillSet.skillCount(), DEMO_NOTICE);
    }

    /**
     * Malformed Base64 makes the decoder throw, and because this runs during static
     * initialization, a bad constant would fail class loading.
     */
    private static String decoded(String base64) {
        return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }
}
