package cyou.rimuru.shootingstardemo.star;

import static cyou.rimuru.shootingstardemo.HostFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import cyou.rimuru.shootingstardemo.registry.ModBlocks;
import cyou.rimuru.shootingstardemo.registry.ModDamageTypes;
import cyou.rimuru.shootingstardemo.spell.SpellEngine;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

class GungnirTest {
    @Test
    void gungnirSinksTheFieldRaisesTheSpireAndBlastsOutward() {
        MinecraftServer server = server();
        class_3218 world = server.overworld();
        class_3222 caster = caster(server, "Caster", class_1657.GameMode.SURVIVAL, 0.5, -120.5, 0, 0);
        lookAt(caster, 0.5, 0, 0.5);
        class_1309 inField = mob(world, 10.5, 0, 0.5);
        class_1309 inRing = mob(world, 60.5, 0, 0.5);
        // power 0.4 is scale 0.1: a 40-block field, the blast ring running on to about 97 blocks
        cast(server, caster, StarSkill.GUNGNIR, 0.4F, 1000, 3);
        tickUntil(server, () -> !SpellEngine.running(StarSkill.GUNGNIR, caster.method_5667()), 200);

        // the spire: hull inside, a seam cap on the top row, standing from the bottom to the top of the world
        assertEquals(384, solidInColumn(world, 0, 0));
        assertTrue(world.method_8320(new class_2338(1, 100, 0)).method_27852(ModBlocks.GUNGNIR_HULL));
        assertTrue(world.method_8320(new class_2338(0, 319, 0)).method_27852(ModBlocks.GUNGNIR_SEAM));
        // the bowl is sunk below the old ground (top at -1) and scorched; the land past the rim is untouched
        for (int x : new int[]{8, 14, 20}) {
            int top = world.method_8624(class_2902.class_2903.field_13203, x, 0) - 1;
            assertTrue(top < -1, "column " + x + " sunk, top " + top);
        }
        assertEquals(64, solidInColumn(world, 60, 0));
        assertTrue(world.method_14178().tickets().isEmpty());

        assertTrue(inField.method_29504());
        assertTrue(inRing.lastDamageSource().isOf(ModDamageTypes.SHOOTING_STAR_HIT));
        assertTrue(inRing.method_23317() > 70, "thrown outward, now at x " + inRing.method_23317());
        assertEquals(20.0F, caster.method_6032(), "beyond the ring's reach");
        server.stop();
    }
}
