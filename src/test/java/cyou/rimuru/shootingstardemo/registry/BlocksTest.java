/*
 * Checks two block behaviours on a HostFixture server: GUNGNIR_SEAM states link their sides to
 * neighbouring seams but to no other block, and GUNGNIR_HULL's breaking rate depends on the held
 * tool. side reads one directional boolean from a state through the class_2429.field_11329 map
 * keyed by direction. Each test creates and stops its own server.
 */
package cyou.rimuru.shootingstardemo.registry;

import static cyou.rimuru.shootingstardemo.HostFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.class_1268;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2429;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

class BlocksTest {
    private static boolean side(class_2680 state, class_2350 side) {
        // Looks up the property for the given direction, then reads that property's value from the
        // state.
        return state.get(class_2429.field_11329.get(side));
    }

    @Test
    void connectedBlocksLinkOnlyToTheirOwnKindOnPlacementAndWhenANeighbourChanges() {
        MinecraftServer server = server();
        class_3218 world = server.overworld();
        class_2338 at = new class_2338(0, 10, 0);
        // Two seams and a STAR_CORE are set around at before the seam item is placed, so the
        // placed state must reflect neighbours that already exist.
        world.setBlockState(at.method_10093(class_2350.field_11034), ModBlocks.GUNGNIR_SEAM.method_9564());
        world.setBlockState(at.method_10093(class_2350.field_11036), ModBlocks.GUNGNIR_SEAM.method_9564());
        world.setBlockState(at.method_10093(class_2350.field_11043), ModBlocks.STAR_CORE.method_9564());
        assertTrue(((class_1747) ModItems.GUNGNIR_SEAM).place(world, at));

        class_2680 placed = world.method_8320(at);
        assertTrue(side(placed, class_2350.field_11034) && side(placed, class_2350.field_11036));
        // The core's side and the three empty sides all stay unlinked.
        assertFalse(side(placed, class_2350.field_11043) || side(placed, class_2350.field_11035)
                || side(placed, class_2350.field_11039) || side(placed, class_2350.field_11033));
        assertTrue(side(world.method_8320(at.method_10093(class_2350.field_11034)), class_2350.field_11039),
                "the neighbour links back");

        // Clearing the field_11034 seam and placing a new one on the field_11039 side exercises
        // the update when a neighbour changes: that link drops and the other appears.
        world.setBlockState(at.method_10093(class_2350.field_11034), class_2246.field_10124.method_9564());
        ((class_1747) ModItems.GUNGNIR_SEAM).place(world, at.method_10093(class_2350.field_11039));
        assertFalse(side(world.method_8320(at), class_2350.field_11034));
        assertTrue(side(world.method_8320(at), class_2350.field_11039));
        // assertSame, not assertEquals: the world must hold the very object produced by setting
        // the same two properties on the default state.
        assertSame(world.method_8320(at), ModBlocks.GUNGNIR_SEAM.method_9564()
                .method_11657(class_2429.field_11329.get(class_2350.field_11039), true)
                .method_11657(class_2429.field_11329.get(class_2350.field_11036), true), "states are canonical");
        server.stop();
    }

    @Test
    void tungstenMinesAtTheToolRateOnlyWithAHarvestingToolThatIsTagged() {
        MinecraftServer server = server();
        class_3222 player = server.join("Miner", 0.5, 0, 0.5);
        class_2680 hull = ModBlocks.GUNGNIR_HULL.method_9564();
        class_2338 at = new class_2338(0, -1, 0);

        // Expected deltas divide the tool speed by 150 and then by 100 for a non-qualifying tool
        // or by 30 for a qualifying one; bare hand gives 1 / 150 / 100 = 1/15000.
        assertEquals(1F / 150 / 100, hull.breakingDelta(player, server.overworld(), at), 1e-9, "bare hand");
        player.setStackInHand(class_1268.field_5808, new class_1799(class_7923.field_41178.get(new class_2960("minecraft", "diamond_pickaxe"))));
        // Diamond speed 8 is still divided by 100 because the pickaxe isn't tagged: 8 / 15000.
        assertEquals(8F / 150 / 100, hull.breakingDelta(player, server.overworld(), at), 1e-9, "suitable but not tagged");
        player.setStackInHand(class_1268.field_5808, new class_1799(class_7923.field_41178.get(new class_2960("minecraft", "netherite_pickaxe"))));
        // Netherite speed 9 divided by 30 gives 9 / 4500 = 0.002.
        assertEquals(9F / 150 / 30, hull.breakingDelta(player, server.overworld(), at), 1e-9, "suitable and tagged");
        server.stop();
    }
}
