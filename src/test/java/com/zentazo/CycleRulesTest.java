/*
 * Checks, one at a time against a hosted server, the rules beneath the cycle. A world of another
 * type is left untouched, and a realm without its first source level is built at a later start.
 * Other tests cover the countdown warnings, and how a renewal destroys doomed chunks and moves
 * mobs home. The rest cover how block entities are copied, how the ring repair and edge sealing
 * treat renewable chunks, and where the surface search stands a player. Several tests set Cycle's
 * fields directly (secondsLeft, tickCounter, realm state) to reach a case without waiting for it.
 */
package com.zentazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

/** The rules the world start, the renewal cycle and the commands rest on. */
class CycleRulesTest extends HostTestBase {
    private ServerLevel ow() { return host.server.overworld(); }

    private boolean is(ServerLevel level, int x, int y, int z, Block b) {
        return level.getBlockState(new BlockPos(x, y, z)).is(b);
    }

    /**
     * Counts occurrences by splitting. A limit of -1 keeps trailing empty pieces, so a part at the
     * very end still counts: "a|b|" split on "|" gives 3 pieces, count 2. Pattern.quote makes
     * parts with characters such as '[' match literally.
     */
    private int count(String text, String part) { return text.split(java.util.regex.Pattern.quote(part), -1).length - 1; }

    /**
     * Zero trader and invasion chances, so renewals in these tests spawn neither.
     */
    private void startQuiet() throws Exception {
        start(true, true);
        host.command("/zentazo trader chance 0");
        host.command("/zentazo invasion chance 0");
    }

    @Test
    void normalWorldDoesNothing() throws Exception {
        // System.err is captured during start so the mod's log line can be read; finally restores
        // the stream even if start throws.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            start(false, true);
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("Este mundo no usa el tipo 'ZentaZo'; el mod no hace nada."));
        // Every subcommand, the bare one included, must answer with the refusal exactly once each.
        // No boss bar and no settings file may appear.
        String[] all = {"", " menu", " status", " chunks", " interval 5", " repeat 0", " pause", " resume", " now",
                " start", " ring", " trader chance 0", " invasion chance 0"};
        for (String c : all) host.command("/zentazo" + c);
        host.tick(20, false);
        assertEquals(all.length, count(seenSince(0), "Este mundo no se creó con el tipo de mundo 'ZentaZo'."));
        assertTrue(host.player.bossBars.isEmpty());
        assertFalse(Files.exists(world.resolve("zentazo.properties")));
    }

    @Test
    void realmWithoutItsFirstSourceIsBuiltAtALaterStart() throws Exception {
        startQuiet();
        // Reflection reaches the server's private levels map to take away the forest source level.
        // The realm's flag and biome are then cleared so a later start has to build it again.
        var field = host.server.getClass().getDeclaredField("levels");
        field.setAccessible(true);
        var levels = (java.util.Map<?, ?>) field.get(host.server);
        ServerLevel forest = (ServerLevel) levels.remove(RealmType.OVERWORLD.sourceKey("forest"));
        CycleState.RealmState rs = Cycle.state.realm(RealmType.OVERWORLD);
        rs.initialized = false;
        rs.sharedBiome = "";
        host.restart();
        // Without its source the realm stays unbuilt; after the level is added back, the next
        // restart builds it with forest.
        assertFalse(Cycle.state.realm(RealmType.OVERWORLD).initialized);
        host.server.addLevel(forest);
        host.restart();
        assertEquals("forest", Cycle.state.realm(RealmType.OVERWORLD).sharedBiome);
        assertTrue(Cycle.state.realm(RealmType.OVERWORLD).initialized);
    }

    /** What the player sees in the second the countdown reaches left. */
    private String second(int left) throws Exception {
        // Starting one above the target means one 20-tick second lands the countdown on left.
        Cycle.state.secondsLeft = left + 1;
        int n = host.player.seen.size();
        host.tick(20, false);
        return seenSince(n);
    }

    @Test
    void countdownWarnsAtSixtyThirtyAndTheLastTenSeconds() throws Exception {
        startQuiet();
        // At 61 nothing shows and the bar stays green. 60 brings the minute warning and turns it
        // red, 30 the second warning, and from 10 the action bar counts down.
        assertEquals("", second(61));
        assertEquals(BossEvent.BossBarColor.GREEN, Cycle.bar.getColor());
        assertEquals("[chat] [ZentaZo] Los chunks se renuevan en 1 minuto. ¡Recoge tus cosas!", second(60));
        assertEquals(BossEvent.BossBarColor.RED, Cycle.bar.getColor());
        assertEquals("", second(31));
        assertEquals("[chat] [ZentaZo] Los chunks se renuevan en 30 segundos.", second(30));
        assertEquals("", second(11));
        assertEquals("[barra de acción] ⚠ Renovación en 10 s", second(10));
        int n = host.player.seen.size();
        // 203 ticks from 10 left give nine more action-bar counts, 9 down to 1 and never 0, and
        // the renewal message exactly once.
        host.tick(203, false);
        String seen = seenSince(n);
        assertEquals(9, count(seen, "[barra de acción] ⚠ Renovación en"));
        assertTrue(seen.contains("Renovación en 1 s") && !seen.contains("en 0 s"));
        assertEquals(1, count(seen, "¡Chunks renovados!"));
    }

    @Test
    void cycleStartDestroysMarkedChunksFirstAndRescuesMobs() throws Exception {
        startQuiet();
        CycleState.RealmState rs = Cycle.state.realm(RealmType.OVERWORLD);
        // Both calls return null here. Expanding and then contracting leaves chunk (1, 0) marked
        // for destruction, as the checks after the tick show.
        assertEquals(null, Cycle.tryExpand(host.server, RealmType.OVERWORLD, 1, 0));
        assertEquals(null, Cycle.tryContract(host.server, RealmType.OVERWORLD, 1, 0));
        Cycle.spawnTrader(host.server, false);
        Entity trader = ow().getEntity(java.util.UUID.fromString(Cycle.state.traderUuid));
        // One zombie stands in chunk (1, 0) at x 24, and one is buried at y 0 in the home chunk;
        // both must end on the home surface.
        Entity inDoomed = EntityType.ZOMBIE.create(ow()), buried = EntityType.ZOMBIE.create(ow());
        inDoomed.moveTo(24.5, 70, 8.5);
        buried.moveTo(8.5, 0, 8.5);
        ow().addFreshEntity(inDoomed);
        ow().addFreshEntity(buried);

        // tickCounter 19 with one second left makes the next tick finish the second and start the
        // renewal.
        Cycle.state.secondsLeft = 1;
        Cycle.tickCounter = 19;
        host.tick(1, false);
        assertFalse(trader.isAlive());
        assertFalse(rs.chunks.containsKey(ChunkPos.asLong(1, 0)));
        // The queue's first job is a destroy, so doomed chunks are handled before any rebuild.
        assertTrue(Cycle.queue.peek().destroy());
        host.tick(4, false);

        String home = Cycle.findSurface(ow(), 0, 0).toString();
        assertEquals(home, inDoomed.position().toString());
        assertEquals(home, buried.position().toString());
        for (int y = -64; y < 320; y++) assertTrue(ow().getBlockState(new BlockPos(24, y, 8)).isAir());
        // The ring closes back to x 19, 4 blocks past the home chunk, and no longer reaches x 20.
        assertTrue(is(ow(), 19, 64, 8, Blocks.STONE) && !is(ow(), 20, 64, 8, Blocks.STONE));
        assertEquals("plains", ow().getChunk(1, 0).getBiome().value().id().getPath());
        assertFalse(ow().getForcedChunks().contains(ChunkPos.asLong(1, 0)));
        assertTrue(rs.doomed.isEmpty());
    }

    @Test
    void blockEntitiesOfTheSourceArriveWithTheirContents() throws Exception {
        startQuiet();
        CycleState.RealmState rs = Cycle.state.realm(RealmType.OVERWORLD);
        // Source chunk (-3, -2) starts at (-48, -32), so (-45, 100, -29) is local (3, 3) and must
        // land at (3, 100, 3) at home.
        rs.srcX = -3;
        rs.srcZ = -2;
        ServerLevel src = host.server.getLevel(RealmType.OVERWORLD.sourceKey(rs.sharedBiome));
        BlockPos from = new BlockPos(-45, 100, -29);
        src.setBlock(from, Blocks.CHEST.defaultBlockState(), 3);
        ((ChestBlockEntity) src.getBlockEntity(from)).setItem(4, new ItemStack(Items.DIAMOND, 5));
        // A chest already in the home chunk at (5, 101, 5) must not survive the copy.
        host.place(new BlockPos(5, 101, 5), "chest");

        Cycle.regenerateChunk(host.server, RealmType.OVERWORLD, 0, 0, false);
        ChestBlockEntity chest = (ChestBlockEntity) ow().getBlockEntity(new BlockPos(3, 100, 3));
        assertEquals(Items.DIAMOND, chest.getItem(4).getItem());
        assertEquals(5, chest.getItem(4).getCount());
        assertEquals(null, ow().getBlockEntity(new BlockPos(5, 101, 5)));
    }

    @Test
    void ringSkipsRenewableChunksAndEdgesSealTowardTheOutside() throws Exception {
        startQuiet();
        // With chunk (1, 0) renewable, the ring goes around both chunks. The broken block at (17,
        // 64, 8) between them stays air, and the ring now ends at x 35 = 31 + 4.
        Cycle.state.realm(RealmType.OVERWORLD).chunks.put(ChunkPos.asLong(1, 0), "");
        host.breakBlock(new BlockPos(17, 64, 8));
        // A block placed at (-3, 64, 3) is kept when the ring is repaired.
        host.place(new BlockPos(-3, 64, 3), "dirt");
        host.command("/zentazo ring");
        assertTrue(ow().getBlockState(new BlockPos(17, 64, 8)).isAir());
        assertTrue(is(ow(), 35, 64, 8, Blocks.STONE) && ow().getBlockState(new BlockPos(36, 64, 8)).isAir());
        assertTrue(is(ow(), -3, 64, 3, Blocks.DIRT));

        // After sealing, water on the west edge x 0 becomes glass, and water at x 1 gets glass set
        // beside it at x 0. At the south edge z 15 the water and the block below it turn to glass.
        // Water on the east edge stays, because chunk (1, 0) next to it is renewable, and water
        // inside the chunk stays too. Water outside at x -1 leaves the edge block at x 0 as air.
        int[][] water = {{0, 120, 5}, {15, 120, 5}, {7, 120, 5}, {1, 121, 8}, {5, 123, 15}, {-1, 124, 5}, {15, 124, 5}};
        for (int[] w : water) host.place(new BlockPos(w[0], w[1], w[2]), "water");
        Cycle.sealEdges(ow(), RealmType.OVERWORLD, ow().getChunk(0, 0), 0, 0);
        assertTrue(is(ow(), 0, 120, 5, Blocks.GLASS) && is(ow(), 0, 121, 8, Blocks.GLASS));
        assertTrue(is(ow(), 5, 123, 15, Blocks.GLASS) && is(ow(), 5, 122, 15, Blocks.GLASS));
        assertTrue(is(ow(), 15, 120, 5, Blocks.WATER) && is(ow(), 7, 120, 5, Blocks.WATER));
        assertTrue(ow().getBlockState(new BlockPos(0, 124, 5)).isAir());
    }

    @Test
    void surfaceSearchSkipsFluidAndLooksBelowTheNetherRoof() throws Exception {
        startQuiet();
        // Chunk (20, 20)'s middle column is x = z = 20*16+8 = 328; with nothing placed, the spot
        // is y -62.
        assertEquals("(328.5, -62.0, 328.5)", Cycle.findSurface(ow(), 20, 20).toString());
        // Stone at 69 under water at 70 is not used. Stone at (329, 75), one column over, gives
        // (329.5, 76).
        host.place(new BlockPos(328, 69, 328), "stone");
        host.place(new BlockPos(328, 70, 328), "water");
        host.place(new BlockPos(329, 75, 328), "stone");
        assertEquals("(329.5, 76.0, 328.5)", Cycle.findSurface(ow(), 20, 20).toString());

        // In the Nether, lava at 80 and netherrack at 120 are passed over, and the floor at 60
        // gives y 61.
        ServerLevel nether = host.server.getLevel(Level.NETHER);
        nether.setBlock(new BlockPos(328, 60, 328), Blocks.NETHERRACK.defaultBlockState(), 3);
        nether.setBlock(new BlockPos(328, 80, 328), Blocks.LAVA.defaultBlockState(), 3);
        nether.setBlock(new BlockPos(328, 120, 328), Blocks.NETHERRACK.defaultBlockState(), 3);
        assertEquals("(328.5, 61.0, 328.5)", Cycle.findSurface(nether, 20, 20).toString());
    }
}
