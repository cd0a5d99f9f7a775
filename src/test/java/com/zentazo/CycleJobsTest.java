/*
 * Runs end-to-end scenarios against a hosted server: building the realms at world start, placing a
 * player on first join, a full renewal, and the /zentazo panel, status, settings and action
 * commands. Each test starts a fresh host in its own temporary world and acts as a player would,
 * by issuing commands and ticks. It then checks the blocks, the player's position, the saved
 * zentazo.properties and the chat or bar lines the player saw.
 */
package com.zentazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.SpikeFeature;

/** Jobs 2 to 7 through the host: world start, first join, the renewal, the /zentazo commands. */
class CycleJobsTest extends HostTestBase {
    private ServerLevel ow() { return host.server.overworld(); }

    /** The home chunk's column (8, 8) is the source's column at the realm's offset. */
    private void assertCopiedFromSource() {
        // The source level is chosen by the realm's shared biome, and srcX/srcZ name the source
        // chunk copied into home chunk (0, 0). So source x = srcX*16+8 lines up with home x = 8.
        CycleState.RealmState rs = Cycle.state.realm(RealmType.OVERWORLD);
        ServerLevel src = host.server.getLevel(RealmType.OVERWORLD.sourceKey(rs.sharedBiome));
        // Every height from -64 to 319 is compared, so a copy that stops short at any height
        // fails.
        for (int y = -64; y < 320; y++)
            assertEquals(src.getBlockState(new BlockPos(rs.srcX * 16 + 8, y, rs.srcZ * 16 + 8)),
                    ow().getBlockState(new BlockPos(8, y, 8)), "y " + y);
        assertEquals(rs.sharedBiome, ow().getChunk(0, 0).getBiome().value().id().getPath());
    }

    private String look() { return String.join("\n", host.look()); }

    @Test
    void worldStartBuildsEachRealmOnce() throws Exception {
        // With this host setup, the first overworld biome always comes out as forest.
        start(true, true);
        assertEquals("forest", Cycle.state.realm(RealmType.OVERWORLD).sharedBiome);
        assertCopiedFromSource();
        assertTrue(Cycle.hasTree(ow().getChunk(0, 0)));
        // (-4, 64, 19) lies 4 blocks beyond the home chunk's west and south edges and must hold
        // ring stone. (-5, 64, 8), one block further west, must stay air.
        BlockPos ring = new BlockPos(-4, 64, 19);
        assertTrue(ow().getBlockState(ring).is(Blocks.STONE));
        assertTrue(ow().getBlockState(new BlockPos(-5, 64, 8)).isAir());
        ServerLevel end = host.server.getLevel(Level.END);
        assertTrue(end.getBlockState(new BlockPos(0, 63, 0)).is(Blocks.END_STONE));
        // The End is built at world start too: end stone at the origin and obsidian at y 70 on
        // every spike the level defines.
        for (SpikeFeature.EndSpike s : SpikeFeature.getSpikesForLevel(end))
            assertTrue(end.getBlockState(new BlockPos(s.getCenterX(), 70, s.getCenterZ())).is(Blocks.OBSIDIAN));
        assertTrue(Files.exists(world.resolve("zentazo.properties")));

        // Breaking a ring block, setting the interval and restarting shows the build runs only
        // once. The ring is not rebuilt, and the interval of 7 comes back from the saved file.
        host.breakBlock(ring);
        host.command("/zentazo interval 7");
        host.restart();
        assertTrue(ow().getBlockState(ring).isAir());
        assertEquals(7, Cycle.state.intervalMin);
    }

    @Test
    void firstJoinPutsThePlayerOnTheIslandOnlyOnce() throws Exception {
        start(true, true);
        BlockPos at = host.player.blockPosition();
        // Positions are compared as strings, so the player's exact double coordinates must equal
        // the surface point found over chunk (0, 0).
        assertEquals(Cycle.findSurface(ow(), 0, 0).toString(), host.player.position().toString());
        assertTrue(ow().getBlockState(at).isAir() && !ow().getBlockState(at.below()).isAir());
        assertEquals(at, host.player.getRespawnPosition());
        host.tick(20, false);
        // After 20 ticks one second of the default 15 minutes is gone, so the bar reads 14m 59s.
        assertTrue(look().contains("barra: Chunks renovables en 14m 59s"));

        // Moving away and restarting proves the landing happens only on first join: the player
        // keeps (100.5, 80, 100.5).
        host.player.teleportTo(ow(), 100.5, 80, 100.5, 0, 0);
        host.restart();
        assertEquals("(100.5, 80.0, 100.5)", host.player.position().toString());
    }

    @Test
    void renewalReplacesTheIslandAndKeepsItsPortal() throws Exception {
        start(true, true);
        // Repeat 0 forbids reusing forest, so the renewal must pick another biome. Zero trader and
        // invasion chances keep random spawns out of the check.
        host.command("/zentazo repeat 0");
        host.command("/zentazo trader chance 0");
        host.command("/zentazo invasion chance 0");
        // Seeding the cycle's random source makes the biome pick repeatable.
        Cycle.RNG.setSeed(1);
        // The portal goes one block above the motion-blocking height at (4, 4), inside the home
        // chunk.
        BlockPos portal = new BlockPos(4, ow().getHeight(Heightmap.Types.MOTION_BLOCKING, 4, 4) + 1, 4);
        host.place(portal, "nether_portal");
        // y 0 puts the player down in the home column; after the renewal they must stand on its
        // surface.
        host.player.teleportTo(ow(), 8.5, 0, 8.5, 0, 0);
        int n = host.player.seen.size();
        // With 2 seconds left, 45 ticks cover the countdown reaching zero plus the renewal's work
        // after it.
        Cycle.state.secondsLeft = 2;
        host.tick(45, false);

        assertTrue(seenSince(n).contains("¡Chunks renovados!"));
        assertNotEquals("forest", Cycle.state.realm(RealmType.OVERWORLD).sharedBiome);
        assertCopiedFromSource();
        assertEquals(Cycle.findSurface(ow(), 0, 0).toString(), host.player.position().toString());
        assertTrue(ow().getBlockState(portal).is(Blocks.NETHER_PORTAL));
        // The countdown restarts at the full interval: 15 min * 60 = 900 s.
        assertEquals(900, Cycle.state.secondsLeft);
    }

    @Test
    void stateCommandsShowThePanelStatusAndChunks() throws Exception {
        start(true, true);
        CycleState.RealmState rs = Cycle.state.realm(RealmType.OVERWORLD);
        // Chunk (1, 0) becomes renewable with an empty biome and is also marked doomed. The
        // overworld count becomes 2, and the list shows the chunk with the destroy mark.
        rs.chunks.put(ChunkPos.asLong(1, 0), "");
        rs.doomed.add(ChunkPos.asLong(1, 0));
        host.command("/zentazo");
        host.command("/zentazo status");
        host.command("/zentazo chunks");
        // In the text block, \s keeps the trailing space after each row's last button, which a
        // text block would otherwise strip.
        assertEquals("""
                [chat] ━━━━━━ ZentaZo ━━━━━━
                [chat] Intervalo: 15 min  [5] [10] [20] [30] [60]\s
                [chat] Repetir bioma: 10%  [0%] [10%] [25%] [50%] [75%]\s
                [chat] [⏸ Pausar] [▶ Reanudar] [⟳ Renovar ahora] [⌂ Ir al chunk]
                [chat] overworld: 2 chunk(s)  biome.minecraft.forest
                [chat] nether: 1 chunk(s)  biome.minecraft.nether_wastes
                [chat] end: 1 chunk(s)  biome.minecraft.the_end
                [chat] [Ver lista de chunks]
                [chat] Intervalo 15 min | repetir 10% | quedan 900 s | activo | mercader: 10% | invasión: 10%
                [chat] Chunks de overworld:
                [chat]   (0, 0)
                [chat]   (1, 0)  ✖ se destruirá""", seenSince(0));
    }

    @Test
    void settingsCommandsAreStoredSavedAndShown() throws Exception {
        start(true, true);
        // Each pair is a command and the line it must write at once. The trailing newline in the
        // check keeps intervalMin=5 from matching a longer value such as 50.
        String[][] steps = {{"interval 5", "intervalMin=5"}, {"repeat 0", "repeatPct=0"}, {"pause", "running=false"},
                {"trader chance 0", "traderChance=0"}, {"invasion chance 0", "invasionChance=0"}};
        for (String[] step : steps) {
            host.command("/zentazo " + step[0]);
            assertTrue(Files.readString(world.resolve("zentazo.properties")).contains(step[1] + "\n"), step[0]);
        }
        // Out-of-range values (interval 500, interval 0, repeat 101) must leave the settings
        // unchanged, as the status line below shows.
        for (String c : new String[] {"interval 500", "interval 0", "repeat 101"}) host.command("/zentazo " + c);
        assertTrue(look().contains("barra: ZentaZo en pausa (/zentazo)"));
        // 40 ticks pass while paused, yet the status still reports 300 s (5 min). Resume then
        // shows 5m 0s, so no time counted during the pause.
        host.tick(40, false);
        int n = host.player.seen.size();
        host.command("/zentazo status");
        assertEquals("[chat] Intervalo 5 min | repetir 0% | quedan 300 s | en pausa | mercader: 0% | invasión: 0%",
                seenSince(n));
        host.command("/zentazo resume");
        assertTrue(look().contains("barra: Chunks renovables en 5m 0s"));
    }

    @Test
    void settingsAndActionsFollowTheScreensEditRights() throws Exception {
        Files.createDirectories(world.resolve("serverconfig"));
        // guiEveryoneCanEdit = false is set before start, and the player joins without operator
        // rights.
        Files.writeString(world.resolve("serverconfig/zentazo-server.toml"), "guiEveryoneCanEdit = false\n");
        start(true, false);
        BlockPos ring = new BlockPos(8, 64, -2);
        host.breakBlock(ring);
        // Every setting and action here is refused for this player: the interval, repeat and pause
        // stay unchanged, nothing is renewed, and the ring is not repaired.
        for (String c : new String[] {"interval 5", "repeat 0", "pause", "now", "ring"}) host.command("/zentazo " + c);
        host.command("/zentazo status");
        assertTrue(seenSince(0).endsWith("quedan 900 s | activo | mercader: 10% | invasión: 10%"));
        assertEquals(15, Cycle.state.intervalMin);
        assertTrue(ow().getBlockState(ring).isAir());
    }

    @Test
    void actionsRenewNowSendHomeAndRepairTheRing() throws Exception {
        start(true, true);
        BlockPos ring = new BlockPos(8, 64, -2);
        host.breakBlock(ring);
        host.command("/zentazo ring");
        assertTrue(ow().getBlockState(ring).is(Blocks.STONE));

        // Going through a portal puts the player in the Nether. /zentazo start brings them back to
        // the overworld surface over chunk (0, 0) within one tick.
        host.portal(false);
        assertEquals(Level.NETHER, host.player.level().dimension());
        host.command("/zentazo start");
        host.tick(1, false);
        assertEquals(Level.OVERWORLD, host.player.level().dimension());
        assertEquals(Cycle.findSurface(ow(), 0, 0).toString(), host.player.position().toString());

        host.command("/zentazo pause");
        int n = host.player.seen.size();
        // Renew-now on a paused cycle also sets it running, and the renewal message follows within
        // 25 ticks.
        host.command("/zentazo now");
        assertTrue(Cycle.state.running);
        host.tick(25, false);
        assertTrue(seenSince(n).contains("¡Chunks renovados!"));
    }
}
