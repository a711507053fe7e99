/*
 * Casts SEVEN_STARS from a creative caster standing on the target and checks the world once the
 * spell stops running. It expects a STAR_CORE near each of the seven Dipper nodes, a STAR_TRACE
 * trench between nodes 0 and 1, the caster's 5 x 5 footing kept while the ring around it is cut,
 * and the caster alive. It also expects a mob on node 0 erased and chunk tickets held from the
 * cast and released by the end. Dipper.turn and Dipper.node give the same offsets the test uses to
 * place the mob and find craters.
 */
package cyou.rimuru.shootingstardemo.star;

import static cyou.rimuru.shootingstardemo.HostFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import cyou.rimuru.shootingstardemo.registry.ModBlocks;
import cyou.rimuru.shootingstardemo.spell.SpellEngine;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

class SevenStarsTest {
    @Test
    void sevenCratersWithCoresJoinedByTrenchesAndTheCreativeCastersFootingSpared() {
        MinecraftServer server = server();
        class_3218 world = server.overworld();
        // standing on the target (Megrez) and looking straight down
        class_3222 caster = caster(server, "Caster", class_1657.GameMode.CREATIVE, 0.5, 0.5, 0, 90);
        // Caster and target are both (0.5, 0.5), so the turn comes from identical points.
        double turn = Dipper.turn(0.5, 0.5, 0.5, 0.5);
        double[] dubhe = Dipper.node(0, turn, 0.5);
        // The mob stands on node 0, offset from the target by dubhe.
        class_1309 mob = mob(world, 0.5 + dubhe[0], 0, 0.5 + dubhe[1]);
        cast(server, caster, StarSkill.SEVEN_STARS, 0.5F, Float.POSITIVE_INFINITY, 3);
        // Tickets must exist right after the cast, before any tick.
        assertFalse(world.method_14178().tickets().isEmpty(), "stars and links held loaded from the cast on");
        tickUntil(server, () -> !SpellEngine.running(StarSkill.SEVEN_STARS, caster.method_5667()), 200);

        for (int i = 0; i < 7; i++) {
            double[] n = Dipper.node(i, turn, 0.5);
            // Node offsets are added to the target and floored to a block column.
            int x = (int) Math.floor(0.5 + n[0]), z = (int) Math.floor(0.5 + n[1]);
            boolean core = false;
            // Searches a 5 x 5 area from y -20 to 29, since the crystal need not sit in the node's
            // own column.
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    for (int y = -20; y < 30; y++) {
                        core |= world.method_8320(new class_2338(x + dx, y, z + dz)).method_27852(ModBlocks.STAR_CORE);
                    }
                }
            }
            assertTrue(core, "a star core crystal at star " + i);
        }
        double[] merak = Dipper.node(1, turn, 0.5);
        // Midpoint of nodes 0 and 1, floored the same way.
        int mx = (int) Math.floor(0.5 + (dubhe[0] + merak[0]) / 2), mz = (int) Math.floor(0.5 + (dubhe[1] + merak[1]) / 2);
        int trench = world.method_8624(class_2902.class_2903.field_13203, mx, mz) - 1;
        // The top there must lie below the old ground top of -1 and be STAR_TRACE.
        assertTrue(trench < -1 && world.method_8320(new class_2338(mx, trench, mz)).method_27852(ModBlocks.STAR_TRACE),
                "a trench lined with star_trace halfway from Dubhe to Merak");

        // the 5 x 5 columns around the block under the creative caster keep their ground and the ring next to them is
        // cut; Megrez's crystal, rooted under the caster, leans its shards through some of these columns (by the seed)
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                class_2680 top = world.method_8320(new class_2338(x, -1, z));
                // Within |x|, |z| <= 2 the block at y -1 must still be field_10253, outside it
                // must be air, and a STAR_CORE shard is accepted anywhere.
                boolean spared = Math.abs(x) <= 2 && Math.abs(z) <= 2;
                assertTrue(top.method_27852(ModBlocks.STAR_CORE)
                        || (spared ? top.method_27852(class_2246.field_10253) : top.method_26215()), x + ", " + z);
            }
        }
        assertTrue(caster.method_5805());
        assertTrue(mob.method_29504(), "erased where Dubhe landed");
        assertTrue(world.method_14178().tickets().isEmpty());
        server.stop();
    }
}
