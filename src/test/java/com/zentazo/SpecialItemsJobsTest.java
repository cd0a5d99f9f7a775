/*
 * Plays each special-item job through the host on a ZentaZo world: give commands, traders and
 * their offers, the expansion and contraction chunks, the war banner and the server config file.
 * The helpers read inventory slots, the Overworld realm state and every villager in a level.
 * noChances writes a properties file so that renewals bring no trader or invasion. Config and
 * properties files are written into world before start, so the server reads them when it comes up.
 */
package com.zentazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

/** Jobs 8 to 12 and 16, each played as the player would through the host. */
class SpecialItemsJobsTest extends HostTestBase {
    /**
     * Block x 15 is the last column of chunk 0, so using its east face reaches x 16 in chunk 1.
     */
    static final BlockPos EAST_EDGE = new BlockPos(15, 64, 8);

    ItemStack slot(int i) { return host.player.getInventory().items[i]; }

    CycleState.RealmState overworld() { return Cycle.state.realm(RealmType.OVERWORLD); }

    /** No trader or invasion at the renewals (nor at the world's creation). */
    static void noChances(Path world) throws Exception {
        Files.writeString(world.resolve("zentazo.properties"), "traderChance=0\ninvasionChance=0\n");
    }

    /**
     * Gathers every villager in the level in getAllEntities order; the tests rely on that order
     * matching spawn order.
     */
    static List<Villager> traders(ServerLevel level) {
        List<Villager> out = new ArrayList<>();
        for (Entity e : level.getAllEntities()) if (e instanceof Villager v) out.add(v);
        return out;
    }

    @Test
    void job8GiveLandsNamedMarkedItems() throws Exception {
        start(true, true);
        host.command("/zentazo give expansion 3");
        host.command("/zentazo give contraction");
        host.command("/zentazo give banner village 2");
        // nope is not a theme, so nothing is given and slot 3 stays empty.
        host.command("/zentazo give banner nope 1");
        assertSame(SpecialBlock.EXPANSION, SpecialBlock.fromStack(slot(0)));
        assertEquals(3, slot(0).getCount());
        assertSame(SpecialBlock.CONTRACTION, SpecialBlock.fromStack(slot(1)));
        assertSame(InvasionTheme.VILLAGE, WarBanner.themeOf(slot(2)));
        assertEquals(2, WarBanner.levelOf(slot(2)));
        String look = String.join("\n", host.look());
        assertTrue(look.contains("3 × Chunk de expansión") && look.contains("Estandarte de guerra: Aldea (nivel 2)"));
        assertTrue(seenSince(0).contains("Tema desconocido. Temas: village, pillager_outpost, mansion"));
        assertTrue(slot(3).isEmpty());
    }

    @Test
    void job9TradersSellTheSpecialItems() throws Exception {
        noChances(world);
        start(true, true);
        host.command("/zentazo trader spawn expansion");
        host.command("/zentazo trader spawn war");
        List<Villager> v = traders(host.player.serverLevel());
        assertEquals(2, v.size());
        Villager exp = v.get(0), war = v.get(1);
        assertEquals("Mercader de expansión", exp.getCustomName().getString());
        assertEquals("Mercader de guerra", war.getCustomName().getString());
        assertTrue(exp.isInvulnerable() && war.isInvulnerable());
        // The trader's block position shifted right by 4 gives its chunk, which must be renewable.
        assertTrue(overworld().isRenewable(exp.blockPosition().getX() >> 4, exp.blockPosition().getZ() >> 4));
        assertSame(SpecialBlock.EXPANSION, SpecialBlock.fromStack(exp.getOffers().get(0).getResult()));
        assertSame(SpecialBlock.CONTRACTION, SpecialBlock.fromStack(exp.getOffers().get(1).getResult()));
        // Eight is the expansion price count when the config sets none; job 16 changes it through
        // expansionPriceCount.
        assertEquals(8, exp.getOffers().get(0).getItemCostA().count());
        // Four war offers when the config leaves bannerOffers unset.
        assertEquals(4, war.getOffers().size());
        assertNotNull(WarBanner.themeOf(war.getOffers().get(0).getResult()));
    }

    @Test
    void job10ExpansionChunkMakesTheEastChunkRenewable() throws Exception {
        start(true, true);
        host.command("/zentazo give expansion 3");
        ServerLevel ow = host.player.serverLevel();
        assertTrue(ow.getBlockState(new BlockPos(35, 64, 8)).isAir());
        // Slot 0 holds the expansion item; using it on the east face fills chunk 1.
        host.use(EAST_EDGE, Direction.EAST, 0);
        CycleState.RealmState rs = overworld();
        assertTrue(rs.isRenewable(1, 0));
        // The new chunk takes the realm's shared biome.
        assertEquals(rs.sharedBiome, rs.chunks.get(net.minecraft.world.level.ChunkPos.asLong(1, 0)));
        ServerLevel src = host.server.getLevel(RealmType.OVERWORLD.sourceKey(rs.sharedBiome));
        // Each block of x 24, the middle of chunk 1, must match the source level one chunk east of
        // srcX, so the chunk is copied with the same offset from the source as the island has.
        for (int y = 40; y < 120; y++)
            assertSame(src.getBlockState(new BlockPos((rs.srcX + 1) * 16 + 8, y, rs.srcZ * 16 + 8)),
                    ow.getBlockState(new BlockPos(24, y, 8)));
        assertTrue(ow.getBlockState(new BlockPos(35, 64, 8)).is(Blocks.STONE));
        // One of the three items is used up.
        assertEquals(2, slot(0).getCount());
    }

    @Test
    void job11ContractionChunkIsDestroyedAtTheNextRenewal() throws Exception {
        noChances(world);
        start(true, true);
        host.command("/zentazo give expansion");
        host.command("/zentazo give contraction");
        host.use(EAST_EDGE, Direction.EAST, 0);
        // Slot 1 holds the contraction item; the same face now targets chunk 1, which is renewable
        // and gets marked doomed.
        host.use(EAST_EDGE, Direction.EAST, 1);
        assertTrue(overworld().doomed.contains(net.minecraft.world.level.ChunkPos.asLong(1, 0)));
        int n = host.player.seen.size();
        host.command("/zentazo chunks");
        assertTrue(seenSince(n).contains("(1, 0)  ✖ se destruirá"));
        // A countdown of 1 s and 40 ticks, two seconds, let the renewal run.
        Cycle.state.secondsLeft = 1;
        host.tick(40, false);
        assertFalse(overworld().isRenewable(1, 0));
        ServerLevel ow = host.player.serverLevel();
        // Every block of column x 24 in chunk 1, from the lowest to the highest build height, is
        // cleared.
        for (int y = ow.getMinBuildHeight(); y < ow.getMaxBuildHeight(); y++)
            assertTrue(ow.getBlockState(new BlockPos(24, y, 8)).isAir());
        assertTrue(ow.getBlockState(new BlockPos(18, 64, 8)).is(Blocks.STONE));
        // The contraction item is used up when it is placed.
        assertTrue(slot(1).isEmpty());
    }

    @Test
    void job12WarBannerStartsAnInvasionBesideTheIsland() throws Exception {
        start(true, true);
        host.command("/zentazo give banner village 2");
        // Using the banner on the east face starts its invasion at chunk ax, az, which is not
        // renewable.
        host.use(EAST_EDGE, Direction.EAST, 0);
        assertSame(InvasionTheme.VILLAGE, Invasions.cur.theme);
        assertEquals(2, Invasions.cur.level);
        assertFalse(overworld().isRenewable(Invasions.cur.ax, Invasions.cur.az));
        // Level 2 gives 5 waves, as WarBanner.waves(2) returns.
        assertTrue(seenSince(0).contains("¡Invasión: Aldea (nivel 2, 5 oleadas)!"));
        assertTrue(slot(0).isEmpty());
    }

    @Test
    void job16ConfigFileSetsTheLimitAndTheTraders() throws Exception {
        Files.createDirectories(world.resolve("serverconfig"));
        Files.writeString(world.resolve("serverconfig/zentazo-server.toml"), """
                maxRenewableChunks = 2
                expansionPriceItem = "minecraft:diamond"
                expansionPriceCount = 5
                expansionMaxUses = 7
                bannerOffers = 2
                """);
        noChances(world);
        start(true, true);
        host.command("/zentazo give expansion 2");
        host.use(EAST_EDGE, Direction.EAST, 0);
        // Chunk 0 and chunk 1 already make two renewable chunks, the configured limit, so the
        // second item, aimed at chunk 2 past x 31, is refused.
        host.use(new BlockPos(31, 64, 8), Direction.EAST, 0);
        assertFalse(overworld().isRenewable(2, 0));
        assertTrue(seenSince(0).contains("[barra de acción] Límite de chunks renovables alcanzado (2)."));
        host.command("/zentazo trader spawn expansion");
        host.command("/zentazo trader spawn war");
        List<Villager> v = traders(host.player.serverLevel());
        // The first villager is the expansion trader; its offer follows the price item, count and
        // uses from the file.
        var offer = v.get(0).getOffers().get(0);
        assertSame(Items.DIAMOND, offer.getItemCostA().item());
        assertEquals(5, offer.getItemCostA().count());
        assertEquals(7, offer.getMaxUses());
        // The war trader's offer count follows bannerOffers.
        assertEquals(2, v.get(1).getOffers().size());
    }
}
