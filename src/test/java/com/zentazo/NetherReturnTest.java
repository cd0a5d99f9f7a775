/*
 * Checks that a Nether portal used in the Nether returns the player to the Overworld island, and
 * that repeated tries inside a cooldown do nothing. host.portal and host.tick drive the player and
 * the server, and where reports the dimension and chunk after each step.
 */
package com.zentazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;

/** Job 14: a Nether portal in the Nether leads back to the Overworld island, with a short cooldown. */
class NetherReturnTest extends HostTestBase {
    /** The cooldowns are static and keyed by UUID, so they outlive a server within the JVM: none carried over. */
    @BeforeEach
    @AfterEach
    void noCooldown() { Cycle.cooldown.clear(); }

    /**
     * Chunk coordinates come from block coordinates shifted right by 4, since a chunk is 16 blocks
     * wide: x 40 gives chunk 2, and z -71 gives chunk -5.
     */
    private String where() {
        return host.player.serverLevel().dimension().location() + " " + (host.player.blockPosition().getX() >> 4)
                + "," + (host.player.blockPosition().getZ() >> 4);
    }

    @Test
    void portalInTheNetherLandsOnTheIsland() throws Exception {
        start(true, true);
        host.portal(false);
        assertEquals("minecraft:the_nether 0,0", where());
        // Moving to chunk 2, -5 before returning shows that the landing chunk does not depend on
        // where in the Nether the portal was used.
        host.player.moveTo(40.5, host.player.getY(), -70.5);
        host.portal(false);
        host.tick(1, false);
        assertEquals("minecraft:overworld 0,0", where());
        // The player must land on a solid block, not above air.
        assertFalse(host.player.serverLevel().getBlockState(host.player.blockPosition().below()).isAir());
    }

    @Test
    void secondTryWithinThreeSecondsDoesNothing() throws Exception {
        start(true, true);
        // The second portal right after arriving, and the one a tick later, both fall inside the
        // cooldown.
        host.portal(false);
        host.portal(false);
        host.tick(1, false);
        host.portal(false);
        host.tick(1, false);
        assertEquals("minecraft:the_nether 0,0", where(), "the Overworld to the Nether is left as it is");
        // After 1 + 1 + 45 + 1 ticks the player has waited 48 ticks, 2.4 s at 20 ticks per second,
        // still under three seconds.
        host.tick(45, false);
        host.portal(false);
        host.tick(1, false);
        assertEquals("minecraft:the_nether 0,0", where(), "2.4 s after");
        // Twelve more ticks bring the wait to 60 ticks, three seconds, and the return goes
        // through.
        host.tick(12, false);
        host.portal(false);
        host.tick(1, false);
        assertEquals("minecraft:overworld 0,0", where());

        // The zombie is sent to the Overworld and killed at once; one tick later it must still be
        // in the Nether.
        ServerLevel nether = host.server.getLevel(Level.NETHER);
        Entity gone = EntityType.ZOMBIE.create(nether);
        nether.addFreshEntity(gone);
        gone.changeDimension(new DimensionTransition(host.server.overworld(), Vec3.ZERO, Vec3.ZERO, 0, 0,
                DimensionTransition.DO_NOTHING));
        gone.kill();
        host.tick(1, false);
        assertEquals(nether, gone.level(), "a mob that died before the move stays");
    }
}
