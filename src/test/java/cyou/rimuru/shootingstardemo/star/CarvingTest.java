/*
 * Exercises Carving directly on the overworld of a fresh HostFixture server: a full-height cut of
 * the columns around a centre, flatten with per-column floors and a rewrite callback, and paint
 * for placing blocks that connect. A Carving is built, optionally configured as with keepsCores,
 * and only applied when finish is called. top gives the highest block of a column from the
 * field_13203 heightmap.
 */
package cyou.rimuru.shootingstardemo.star;

import static cyou.rimuru.shootingstardemo.HostFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import cyou.rimuru.shootingstardemo.registry.ModBlocks;

import java.util.Map;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2429;
import net.minecraft.class_2586;
import net.minecraft.class_2672;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CarvingTest {
    private MinecraftServer server;
    private class_3218 world;

    @BeforeEach
    void world() {
        server = server();
        world = server.overworld();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    private int top(int x, int z) {
        // The heightmap gives the first free y, so subtracting 1 gives the topmost block; on a
        // fully cut column that is one below the world bottom.
        return world.method_8624(class_2902.class_2903.field_13203, x, z) - 1;
    }

    @Test
    void theRailgunCutCoversColumnsWhoseCentreIsInsideButSparesA5x5PatchAndItsBlockEntities() {
        // A player 30 blocks away is there to be sent the changed chunk.
        class_3222 watcher = server.join("Watcher", 30.5, 0, 0.5);
        class_2818 chunk = world.method_8497(0, 0);
        chunk.addBlockEntity(new class_2586(new class_2338(5, -3, 0)));
        chunk.addBlockEntity(new class_2586(new class_2338(1, -3, 1)));
        // Radius 6 around (0.5, 0.5); the block (0, -1, 0) centres the 5 x 5 patch that stays, x
        // and z from -2 to 2.
        new Carving(world, new class_243(0.5, 0, 0.5), 6, new class_2338(0, -1, 0)).finish();

        // Column 6 has its centre at 6.5, exactly 6 from 0.5, so it is inside; column 7 is 7 away
        // and keeps all 64 solid blocks.
        assertEquals(0, solidInColumn(world, 6, 0), "centre 6 blocks away is inside");
        assertEquals(64, solidInColumn(world, 7, 0));
        // Column (3, 0) lies outside the patch since x > 2, so it is cut.
        assertEquals(0, solidInColumn(world, 3, 0));
        assertEquals(64, solidInColumn(world, 2, -2), "in the spared patch");
        assertEquals(world.method_31607(), top(5, 0) + 1, "heightmap follows the section edits");
        // The block entity at (5, -3, 0) stood in a cut column and is gone; the one at (1, -3, 1)
        // is inside the spared patch and stays.
        assertNull(chunk.method_8321(new class_2338(5, -3, 0)));
        assertNotNull(chunk.method_8321(new class_2338(1, -3, 1)));
        // Takes the first class_2672 packet among everything the watcher was sent.
        class_2672 sent = (class_2672) watcher.field_13987.sent().stream().filter(p -> p instanceof class_2672).findFirst().orElseThrow();
        assertTrue(sent.blockAt(5, -1, 0).method_26215(), "the watching player is sent the cut chunk");
    }

    @Test
    void flattenCutsDownToEachColumnsFloorRewritesWhatItLandsOnAndCanKeepCores() {
        world.setBlockState(new class_2338(2, -20, 0), ModBlocks.STAR_CORE.method_9564());
        // Column (0, 0) returns UNTOUCHED and keeps its top at -1; every other column within 4 is
        // cut down to floor -30, and the callback rewrites each landing block as field_10540.
        Carving.flatten(world, new class_243(0.5, 0, 0.5), 4,
                (x, z) -> x == 0 && z == 0 ? Carving.UNTOUCHED : -30,
                (x, y, z, was) -> class_2246.field_10540.method_9564(), null).keepsCores().finish();

        assertEquals(-1, top(0, 0));
        assertEquals(-30, top(1, 0));
        assertTrue(world.method_8320(new class_2338(1, -30, 0)).method_27852(class_2246.field_10540));
        // Only the landing block at y -30 is rewritten; y -31 still holds field_27165.
        assertTrue(world.method_8320(new class_2338(1, -31, 0)).method_27852(class_2246.field_27165));
        // keepsCores leaves the STAR_CORE at y -20 although its column was cut below it.
        assertTrue(world.method_8320(new class_2338(2, -20, 0)).method_27852(ModBlocks.STAR_CORE));
    }

    @Test
    void paintedBlocksConnectToEachOtherFirstAndThenToTheWorld() {
        class_2338 at = new class_2338(0, 20, 0);
        world.setBlockState(at.method_10093(class_2350.field_11036), ModBlocks.GUNGNIR_SEAM.method_9564());
        world.setBlockState(at.method_10093(class_2350.field_11043), ModBlocks.STAR_CORE.method_9564());
        // Both map entries are placed together, so at links to its painted field_11034 partner as
        // well as the existing seam above, but not to the core.
        Carving.paint(world, Map.of(at, ModBlocks.GUNGNIR_SEAM.method_9564(),
                at.method_10093(class_2350.field_11034), ModBlocks.GUNGNIR_SEAM.method_9564()));
        class_2680 painted = world.method_8320(at);
        assertTrue(painted.get(class_2429.field_11329.get(class_2350.field_11034)));
        assertTrue(painted.get(class_2429.field_11329.get(class_2350.field_11036)));
        assertFalse(painted.get(class_2429.field_11329.get(class_2350.field_11043)), "a seam never links to a core");
    }
}
