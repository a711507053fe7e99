/*
 * Wires the client side of the mod into Fabric: key bindings, the SaoUi shader, receivers for
 * effect and cooldown packets, HUD layers, screen hooks and a per-tick handler. Each client tick
 * advances skill, White Space and problem-report state, then drains key presses for cutscenes, the
 * menu and skill selection; cutscene and effect ticks are skipped while paused. Using a magic
 * item, either in the air through MagicItem.clientUseHook or on an entity through
 * UseEntityCallback, ends in onUse. That method either cycles the selected skill or sends a
 * CastSkillPayload, which the server hands to Casting.request.
 */
package cyou.rimuru.shootingstardemo.client;

import cyou.rimuru.shootingstardemo.ShootingStarDemo;
import cyou.rimuru.shootingstardemo.client.cinematic.CutsceneDirector;
import cyou.rimuru.shootingstardemo.client.fx.CastTitles;
import cyou.rimuru.shootingstardemo.client.fx.FxManager;
import cyou.rimuru.shootingstardemo.client.item.RemoteRenderer;
import cyou.rimuru.shootingstardemo.client.magic.ClientSkills;
import cyou.rimuru.shootingstardemo.client.magic.SaoUi;
import cyou.rimuru.shootingstardemo.client.magic.SkillHud;
import cyou.rimuru.shootingstardemo.client.magic.SkillKeys;
import cyou.rimuru.shootingstardemo.client.magic.SkillTuning;
import cyou.rimuru.shootingstardemo.client.magic.WhiteSpace;
import cyou.rimuru.shootingstardemo.client.render.GpuCheck;
import cyou.rimuru.shootingstardemo.client.render.GpuIncompatibleScreen;
import cyou.rimuru.shootingstardemo.client.render.ShaderWarmup;
import cyou.rimuru.shootingstardemo.client.render.ShaderWarmupScreen;
import cyou.rimuru.shootingstardemo.magic.MagicItem;
import cyou.rimuru.shootingstardemo.magic.Skill;
import cyou.rimuru.shootingstardemo.magic.SkillSet;
import cyou.rimuru.shootingstardemo.magic.Tuning;
import cyou.rimuru.shootingstardemo.net.CastSkillPayload;
import cyou.rimuru.shootingstardemo.net.CooldownPayload;
import cyou.rimuru.shootingstardemo.net.SpellFxPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.CoreShaderRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_290;
import net.minecraft.class_310;
import net.minecraft.class_442;

/**
 * Client entrypoint: keys, shaders, packet receivers, HUD layers and the use hook for magic items.
 */
@Environment(EnvType.CLIENT)
public final class ShootingStarDemoClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Key bindings are registered first because tick and the MagicItem key-name callbacks read
        // them later.
        SkillKeys.register();
        CutsceneDirector.load();
        RemoteRenderer.register();
        // Registers SaoUi.SHADER with vertex format class_290.field_1575, and the callback stores
        // the loaded shader in SaoUi.shader.
        CoreShaderRegistrationCallback.EVENT.register(ctx -> ctx.register(
                SaoUi.SHADER, class_290.field_1575,
                shader -> SaoUi.shader = shader));

        // Effect packets start effects in FxManager, while cooldown packets update ClientSkills,
        // which onUse reads through ClientSkills.remaining.
        ClientPlayNetworking.registerGlobalReceiver(SpellFxPayload.TYPE,
                (payload, player, responseSender) -> FxManager.start(payload));

        ClientPlayNetworking.registerGlobalReceiver(CooldownPayload.TYPE,
                (payload, player, responseSender) -> ClientSkills.apply(payload));

        // Drops FxManager and WhiteSpace state when leaving a server.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            FxManager.clear();
            WhiteSpace.clear();
        });

        ClientTickEvents.END_CLIENT_TICK.register(ShootingStarDemoClient::tick);
        // Only a class_442 screen triggers either replacement. An incompatible GPU takes priority,
        // ShaderWarmup.offer() is consulted only when the GPU check passes, and the warmup screen
        // receives the original screen.
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (screen instanceof class_442 && !GpuCheck.result().compatible()) {
                client.method_1507(new GpuIncompatibleScreen(GpuCheck.result()));
            } else if (screen instanceof class_442 && ShaderWarmup.offer()) {
                client.method_1507(new ShaderWarmupScreen(screen));
            }
        });
        // These four layers draw in the listed order within one callback.
        HudRenderCallback.EVENT.register((graphics, delta) -> {
            FxManager.renderHud(graphics, delta);
            CastTitles.render(graphics, delta);
            SkillHud.render(graphics, delta);
            CutsceneDirector.renderHud(graphics, delta);
        });
        // Registered separately so White Space draws after the other HUD layers.
        HudRenderCallback.EVENT.register((graphics, delta) ->
                WhiteSpace.render(graphics, delta));

        // MagicItem reaches client code only through these fields: use goes to onUse, and key
        // labels come from SkillKeys.
        MagicItem.clientUseHook = ShootingStarDemoClient::onUse;
        MagicItem.skillKeyName = SkillKeys::label;
        MagicItem.menuKeyName = () -> SkillKeys.name(SkillKeys.menu).getString();

        // Using a magic item on an entity casts the same way as using it in the air.
        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // Acts only when method_8608 is true and method_7325 is false for the player;
            // otherwise it returns field_5811 without touching the item.
            if (!world.method_8608() || player.method_7325()) {
                return class_1269.field_5811;
            }
            class_1792 item = player.method_5998(hand).method_7909();
            // A magic item in the hand casts through onUse, calls method_6104 on that hand, and
            // returns field_5814 instead of field_5811.
            if (item instanceof MagicItem magic) {
                onUse(player, magic);
                player.method_6104(hand);
                return class_1269.field_5814;
            }
            return class_1269.field_5811;
        });

        ShootingStarDemo.LOGGER.info("The Stellar Remote answers to its wielder.");
    }

    private static void tick(class_310 client) {
        // These three tick on every client tick, whether paused or not.
        ClientSkills.tick();
        WhiteSpace.tick(client);
        EffectProblems.tick(client);
        // Read once so that CutsceneDirector and FxManager are both skipped on the same paused
        // ticks.
        boolean paused = client.method_1493();
        if (!paused) {
            CutsceneDirector.tick();
        }

        // Loops until method_1436 returns false, handling each reported press. A null from
        // toggleOrSkip shows nothing, and a message is also dropped when there is no player.
        while (SkillKeys.cutscenes.method_1436()) {
            String message = CutsceneDirector.toggleOrSkip();
            if (message != null && client.field_1724 != null) {
                client.field_1724.method_7353(net.minecraft.class_2561.method_43470(message)
                        .method_27692(net.minecraft.class_124.field_1065), true);
            }
        }
        if (!paused) {
            FxManager.tick(client);
        }

        class_1657 player = client.field_1724;
        // Presses are drained even when there is no player or a screen is open, and in those cases
        // they are simply discarded.
        while (SkillKeys.menu.method_1436()) {
            if (player != null && client.field_1755 == null) openMenu(client, player);
        }

        // A skill key selects its skill only while an item of that skill set is held.
        for (SkillSet set : SkillSet.all())
            for (cyou.rimuru.shootingstardemo.magic.Skill skill : set.skills) {
                net.minecraft.class_304 key = SkillKeys.of(skill);
                // Drained the same way, so a press made while a screen is open, or without a
                // matching item, is discarded rather than kept for later.
                while (key.method_1436()) {
                    if (client.field_1755 == null && MagicItem.holds(player, set))
                        ClientSkills.select(skill);
                }
            }
    }

    private static void openMenu(class_310 client, class_1657 player) {
        WhiteSpace.open(client);
    }

    /**
     * Sneaking cycles to the next skill; otherwise the selected skill is cast unless it is
     * still recharging.
     */
    private static void onUse(class_1657 player, MagicItem item) {
        // Looked up before branching but used only by the cast branch; the sneak branch selects
        // ClientSkills.next(item.skills) instead.
        Skill skill = ClientSkills.selected(item.skills);
        if (player.method_5715()) {
            ClientSkills.select(ClientSkills.next(item.skills));
        } else {
            int remaining = ClientSkills.remaining(skill);
            // For example, 21 ticks gives (21 + 19) / 20 = 2s, 20 ticks gives 1s and 1 tick gives
            // 1s; the cast then stops here without sending anything.
            if (remaining > 0) {
                // Ticks rounded up to whole seconds.
                player.method_7353(net.minecraft.class_2561.method_43470(
                                skill.title() + " is recharging — " + ((remaining + 19) / 20) + "s")
                        .method_27692(net.minecraft.class_124.field_1064), true);
                return;
            }
            // The server receiver passes index, power, damage and speed to Casting.request in this
            // order, so the payload fields must keep matching SkillSet.indexOf and the Tuning from
            // SkillTuning.
            Tuning tuning = SkillTuning.of(skill);
            ClientPlayNetworking.send(new CastSkillPayload(
                    SkillSet.indexOf(skill), tuning.power(), tuning.damage(), tuning.speed()));
        }
    }
}
