/*
 * Checks when a caster held weightless after a railgun lift is let go: on landing once a settle
 * window passes, on death, and on rejoining after leaving. Setup casts THE_SHOOTING_STAR in
 * creative at the caster's own spot, ticks 11 times and requires both the weightless tag and
 * no-gravity. released requires both to be gone.
 */
package cyou.rimuru.shootingstardemo.spell;

import static cyou.rimuru.shootingstardemo.HostFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import cyou.rimuru.shootingstardemo.star.StarSkill;

import net.minecraft.class_1657;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GreaterTeleportationTest {
    /**
     * Tag the hold puts on the caster; its absence is half of released.
     */
    private static final String TAG = "shooting_star_demo.weightless";
    private MinecraftServer server;
    private class_3222 caster;

    /** An evacuated creative caster: lifted 11 ticks after a railgun cast at speed 3, held for 165 ticks. */
    @BeforeEach
    void evacuate() {
        server = server();
        caster = caster(server, "Caster", class_1657.GameMode.CREATIVE, 0.5, 0.5, 0, 90);
        cast(server, caster, StarSkill.THE_SHOOTING_STAR, 10, 5, 3);
        server.tick(11);
        assertTrue(caster.method_5752().contains(TAG) && caster.hasNoGravity());
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    private boolean released() {
        // Both must be cleared; either one still set counts as held.
        return !caster.method_5752().contains(TAG) && !caster.hasNoGravity();
    }

    @Test
    void aHeldPlayerWhoLandsIsReleasedOnceTheSettleWindowIsOver() {
        caster.setPosition(caster.method_23317(), 0, caster.method_23321());
        // The caster is grounded after these 20 ticks but still held; release comes on the very
        // next tick.
        server.tick(20);
        assertTrue(caster.method_24828());
        assertFalse(released(), "20 ticks to settle after the lift");
        server.tick();
        assertTrue(released());
    }

    @Test
    void aHeldPlayerWhoDiesIsReleasedAtOnce() {
        caster.method_6033(0);
        server.tick();
        assertTrue(released());
    }

    @Test
    void aPlayerWhoLeftWhileHeldIsReleasedWhenTheyJoinAgain() {
        server.leave(caster);
        server.tick();
        assertTrue(caster.method_5752().contains(TAG), "the offline hold is forgotten, the tag stays");
        server.join(caster);
        assertTrue(released());
        // 200 more ticks run well past the 165-tick hold, and nothing applies it again.
        server.tick(200);
        assertTrue(released());
    }
}
