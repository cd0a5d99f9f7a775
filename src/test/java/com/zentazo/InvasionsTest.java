/*
 * Exercises invasions end to end on a hosted server. A command starts a themed camp at a level,
 * and a cobblestone path is laid. Waves spawn and grow until the last brings bosses, and victory
 * fills loot chests. After a countdown, the camp, path and forced chunks are removed. Other tests
 * call the Invasions helpers directly for the free-area check, targeting and path shape, or cover
 * refusals, admin stop, timeout, cancellation, clearing after a restart and the random start at
 * renewal. The tests read and set fields of Invasions.cur (phase, wave, elapsed, clear) to reach
 * each stage.
 */
package com.zentazo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

/** Job 13: invasions, and the rules they rest on. */
class InvasionsTest extends HostTestBase {
    /**
     * Written before start so the server config values are in place when the host loads them.
     */
    private void config(String toml) throws Exception {
        Files.createDirectories(world.resolve("serverconfig"));
        Files.writeString(world.resolve("serverconfig/zentazo-server.toml"), toml);
    }

    private ServerLevel overworld() { return host.server.overworld(); }

    private CycleState.RealmState realm() { return Cycle.state.realm(RealmType.OVERWORLD); }

    private boolean cobble(BlockPos p) { return overworld().getBlockState(p).is(Blocks.COBBLESTONE); }

    /**
     * The camp's middle block at y 64, 16 blocks past (ox, oz) on both axes.
     */
    private BlockPos centre(Invasions.Active a) { return new BlockPos(a.ox + 16, 64, a.oz + 16); }

    /**
     * Seeding the invasion random source before the command makes layout and loot repeat each run;
     * the invasion the command created is returned.
     */
    private Invasions.Active begin(String command) {
        Invasions.RNG.setSeed(1);
        host.command(command);
        return Invasions.cur;
    }

    /** No invader stands near the player (a trader may, by the start's roll). */
    private boolean noInvaders() { return host.entities().stream().noneMatch(l -> l.contains("cc_invasion")); }

    private List<ItemEntity> items() {
        List<ItemEntity> out = new ArrayList<>();
        for (Entity e : overworld().getAllEntities()) if (e instanceof ItemEntity i) out.add(i);
        return out;
    }

    @Test
    void invasionRunsFromCampThroughWavesToChestsAndCleanup() throws Exception {
        // A 20-second cleanup keeps the final wait short.
        config("invasionCleanupSeconds = 20\n");
        start(true, true);
        Invasions.Active a = begin("/zentazo invasion start igloo 2");
        assertTrue(seenSince(0).contains("¡Invasión: Iglú (nivel 2, 5 oleadas)!"));
        assertTrue(host.block(centre(a)).get(0).contains("snow_block"));
        host.tick(60, false);
        // After 60 ticks part of the path is cobblestone and pathIdx has reached 48, yet no
        // invader has appeared.
        long laid = a.path.stream().filter(this::cobble).count();
        assertTrue(laid > 0 && a.pathIdx == 48 && noInvaders());
        List<Integer> waves = new ArrayList<>();
        // This loops for at most 120 seconds, stopping at phase 3 (won); phase 1 means a wave is
        // out. Only the last wave, where wave + 1 == waves, has the boss. Each wave's strays and
        // zombies are killed and counted. 100 ticks later the invasion must be won or sit in phase
        // 2, the pause between waves.
        for (int s = 0; s < 120 && a.phase != 3; s++) {
            host.tick(20, false);
            if (a.phase != 1) continue;
            String seen = String.join("\n", host.entities());
            assertEquals(a.wave + 1 == a.waves, seen.contains("Jefe invasor"));
            waves.add(host.kill("stray") + host.kill("zombie"));
            host.tick(100, false);
            assertTrue(a.phase == 3 || noInvaders() && a.phase == 2, "pause between waves");
        }
        // Level 2 gives waves of 5, 7, 9 and 11, then 15 with the last.
        assertEquals(List.of(5, 7, 9, 11, 15), waves);
        assertTrue(seenSince(0).contains("¡Invasión vencida! Recoge los cofres: el campamento se desvanecerá en 0 min 20 s."));
        assertEquals(2, a.chests.size());
        String chest = String.join("\n", host.block(a.chests.get(0)));
        assertTrue(chest.contains("minecraft:emerald") && chest.contains("4 × minecraft:gold_ingot")
                && chest.contains("tabla de botín: minecraft:chests/igloo_chest"), chest);
        // Once the 20 s cleanup countdown ends, the camp and path are gone. The chests' contents
        // lie as 4 item entities, each over a renewable chunk.
        host.tick(20 * 20, false);
        assertNull(Invasions.cur);
        assertTrue(seenSince(0).contains("El campamento invasor se desvanece."));
        assertTrue(overworld().getBlockState(centre(a)).isAir());
        assertTrue(a.path.stream().noneMatch(this::cobble));
        assertEquals(4, items().size());
        // >> 4 turns a block coordinate into its chunk coordinate.
        for (ItemEntity i : items()) assertTrue(realm().isRenewable((int) i.getX() >> 4, (int) i.getZ() >> 4));
    }

    @Test
    void freeAreaTargetAndPath() throws Exception {
        start(true, true);
        ServerLevel lv = overworld();
        CycleState.RealmState rs = realm();
        // The area checked from chunk (-1, -1) takes in the renewable home chunk, so it is not
        // free.
        assertFalse(Invasions.areaFree(lv, rs, -1, -1), "holds the renewable home chunk");
        assertTrue(Invasions.areaFree(lv, rs, 1, -1), "only the stone ring at y 64");
        host.place(new BlockPos(40, 64, 5), "cobblestone");
        assertFalse(Invasions.areaFree(lv, rs, 1, -1), "a leftover path block");
        host.place(new BlockPos(-40, 70, 5), "stone");
        assertFalse(Invasions.areaFree(lv, rs, -3, 0), "stone above y 64");

        assertArrayEquals(new int[] {19, 8}, Invasions.target(rs, 100, 8));
        assertArrayEquals(new int[] {-4, -4}, Invasions.target(rs, -50, -60));
        // With chunk (5, 0) renewable, the same point gives x 99 = 5*16 + 15 + 4.
        rs.chunks.put(ChunkPos.asLong(5, 0), "plains");
        assertArrayEquals(new int[] {99, 8}, Invasions.target(rs, 100, 8), "the nearest renewable chunk");

        // The path from (0, 0) to (10, 0) is three blocks wide over x 0..10 (33 blocks), plus one
        // block past each end, 35 in all, with no repeats.
        List<BlockPos> path = Invasions.computePath(0, 0, 10, 0);
        assertEquals(3 * 11 + 2, path.size());
        assertEquals(path.size(), new HashSet<>(path).size());
        assertEquals(new BlockPos(0, 64, 0), path.get(0));
        assertTrue(path.containsAll(List.of(new BlockPos(-1, 64, 0), new BlockPos(11, 64, 0),
                new BlockPos(5, 64, 1), new BlockPos(5, 64, -1))));
        assertTrue(Invasions.computePath(3, 3, 3, 3).isEmpty());
    }

    @Test
    void wavesGrowAndTheLastBringsTheBosses() throws Exception {
        start(true, true);
        Invasions.Active a = begin("/zentazo invasion start igloo 3");
        ServerLevel lv = overworld();
        // At level 3 the first wave is 6 strays, each unnamed, persistent, tagged cc_invasion and
        // given fire resistance.
        Invasions.spawnWave(lv, a);
        assertEquals(6, a.mobs.size());
        for (var u : a.mobs) {
            Mob m = (Mob) lv.getEntity(u);
            assertTrue(m.getType() == EntityType.STRAY && m.getCustomName() == null && m.isPersistenceRequired()
                    && m.getTags().contains("cc_invasion") && m.getActiveEffects().get(0).effect() == MobEffects.FIRE_RESISTANCE);
        }
        // Wave 6 brings 18 regular mobs and 3 bosses.
        a.wave = 6;
        Invasions.spawnWave(lv, a);
        assertEquals(18 + 3, a.mobs.size());
        // At wave 20 the regular count is capped at 24, then come the 3 bosses.
        a.wave = 20;
        Invasions.spawnWave(lv, a);
        assertEquals(24 + 3, a.waveTotal, "24 at most, then the bosses");
        // For the village theme the 3 bosses are iron golems at 200 maximum and current health.
        a.theme = InvasionTheme.VILLAGE;
        Invasions.spawnWave(lv, a);
        int bosses = 0;
        for (var u : a.mobs) {
            Mob m = (Mob) lv.getEntity(u);
            if (m.getCustomName() != null && m.getCustomName().getString().equals("Jefe invasor")) {
                bosses++;
                assertEquals(EntityType.IRON_GOLEM, m.getType());
                assertEquals(200f, m.getMaxHealth());
                assertEquals(200f, m.getHealth());
            }
        }
        assertEquals(3, bosses);
    }

    @Test
    void victoryFillsChestsAndCleanupMovesTheirItems() throws Exception {
        start(true, true);
        Invasions.Active a = begin("/zentazo invasion start stronghold 3");
        ServerLevel lv = overworld();
        // Thirty seconds let the first wave spawn. Setting the last wave and killing every mob
        // makes the next second count as victory.
        host.tick(20 * 30, false);
        a.wave = a.waves - 1;
        BlockPos last = lv.getEntity(a.mobs.get(a.mobs.size() - 1)).blockPosition();
        a.mobs.forEach(u -> lv.getEntity(u).kill());
        host.tick(20, false);
        assertEquals(3, a.phase);
        // Without a config value the cleanup countdown is 3 minutes.
        assertTrue(seenSince(0).contains("se desvanecerá en 3 min 0 s."));
        assertEquals(3, a.chests.size());
        String[] tables = {"stronghold_corridor", "stronghold_crossing", "stronghold_library"};
        // Level 3 gives 3 chests, each within 5 blocks of the last mob and using the stronghold
        // tables in order. The first holds an end portal frame among 7 stacks; the others hold 5
        // stacks.
        for (int i = 0; i < 3; i++) {
            ChestBlockEntity ch = (ChestBlockEntity) lv.getBlockEntity(a.chests.get(i));
            BlockPos p = a.chests.get(i);
            assertTrue(Math.abs(p.getX() - last.getX()) <= 5 && Math.abs(p.getZ() - last.getZ()) <= 5);
            assertEquals("minecraft:chests/" + tables[i], ch.getLootTable().location().toString());
            assertEquals(i == 0 ? Items.END_PORTAL_FRAME : Items.EMERALD, ch.getItem(0).getItem());
            assertEquals(i == 0 ? 7 : 5, count(ch));
        }
        // One camp chest is broken and an island chest at (8, 80, 8) is added to the list. Cleanup
        // drops the two standing camp chests' stacks as 7 + 5 items and leaves the island chest
        // alone.
        host.breakBlock(a.chests.get(1));
        BlockPos home = new BlockPos(8, 80, 8);
        host.place(home, "chest");
        ((ChestBlockEntity) lv.getBlockEntity(home)).setItem(0, new ItemStack(Items.DIAMOND, 1));
        a.chests.add(home);
        // The path's last block is ring stone; cleanup removes only cobblestone.
        BlockPos ring = a.path.get(a.path.size() - 1);
        assertTrue(lv.getBlockState(ring).is(Blocks.STONE));
        Invasions.cleanup(host.server, a);
        assertEquals(7 + 5, items().size(), "two standing chests outside the island");
        assertEquals(1, count((ChestBlockEntity) lv.getBlockEntity(home)), "a chest on the island stays");
        assertTrue(lv.getBlockState(a.chests.get(0)).isAir() && lv.getBlockState(centre(a)).isAir());
        assertTrue(lv.getBlockState(ring).is(Blocks.STONE), "only cobblestone leaves the path");
        assertTrue(a.path.stream().noneMatch(this::cobble));
        // Any chunk still forced afterwards is a renewable one.
        for (long k : lv.getForcedChunks()) assertTrue(realm().chunks.containsKey(k));
        assertEquals("", Cycle.state.invasion);
    }

    /**
     * Counts non-empty slots, not the items in them.
     */
    private static int count(ChestBlockEntity ch) {
        int n = 0;
        for (int i = 0; i < ch.getContainerSize(); i++) if (!ch.getItem(i).isEmpty()) n++;
        return n;
    }

    @Test
    void refusedStartsStopTimeoutAndCancel() throws Exception {
        // A 2-minute timeout for the timeout case below.
        config("invasionTimeoutMinutes = 2\n");
        start(true, true);
        Invasions.Active a = begin("/zentazo invasion start igloo 1");
        host.command("/zentazo invasion start mansion 3");
        assertTrue(seenSince(0).contains("Ya hay una invasión en curso."));
        assertEquals(a, Invasions.cur);
        host.tick(100, false);
        assertTrue(a.path.stream().anyMatch(this::cobble));
        // An admin stop clears the camp and the laid path at once and leaves no current invasion.
        host.command("/zentazo invasion stop");
        assertTrue(seenSince(0).contains("Un administrador ha detenido la invasión."));
        assertNull(Invasions.cur);
        assertTrue(overworld().getBlockState(centre(a)).isAir() && a.path.stream().noneMatch(this::cobble));
        host.command("/zentazo invasion start nope 1");
        assertTrue(seenSince(0).contains("Tema desconocido.") && Invasions.cur == null);

        // With elapsed at 119, one second later (120 s) the invasion is still on; the next second
        // passes the timeout.
        a = begin("/zentazo invasion start mansion 1");
        a.elapsed = 119;
        host.tick(20, false);
        assertNotNull(Invasions.cur, "at 120 s");
        host.tick(20, false);
        assertNull(Invasions.cur);
        assertTrue(seenSince(0).contains("La invasión se disipó."));

        // In phase 3 with clear at 100, the timeout does not apply even at 1000 s elapsed. Making
        // the chunk at (ax + 1, az + 1) renewable cancels the invasion.
        a = begin("/zentazo invasion start witch_hut 1");
        a.phase = 3;
        a.clear = 100;
        a.elapsed = 1000;
        host.tick(20, false);
        assertEquals(a, Invasions.cur, "the reward countdown outlasts the timeout");
        realm().chunks.put(ChunkPos.asLong(a.ax + 1, a.az + 1), "plains");
        host.tick(20, false);
        assertNull(Invasions.cur);
        assertTrue(seenSince(0).contains("La invasión se canceló."));
    }

    @Test
    void campLeftAtRestartIsClearedAtTheNextStart() throws Exception {
        start(true, true);
        Invasions.Active a = begin("/zentazo invasion start village 1");
        host.tick(100, false);
        List<BlockPos> laid = a.path.stream().filter(this::cobble).toList();
        assertFalse(laid.isEmpty());
        // A restart clears an unfinished camp: no current invasion, an empty saved entry, and no
        // camp block, laid path or forced chunk left.
        host.restart();
        assertNull(Invasions.cur);
        assertEquals("", Cycle.state.invasion);
        assertTrue(overworld().getBlockState(centre(a).offset(8, 0, 0)).isAir(), "camp");
        assertTrue(laid.stream().noneMatch(this::cobble), "path");
        assertTrue(a.forced.stream().noneMatch(overworld().getForcedChunks()::contains), "forced chunks");
        // A malformed saved entry, "3,x", is dropped at the next start.
        Cycle.state.invasion = "3,x";
        Cycle.state.save(Cycle.file);
        host.restart();
        assertEquals("", Cycle.state.invasion, "a bad entry is dropped");
    }

    @Test
    void randomInvasionFollowsTheChanceAtRenewal() throws Exception {
        start(true, true);
        // At chance 0 a renewal starts no invasion; at chance 100 one starts with it.
        host.command("/zentazo invasion chance 0");
        host.command("/zentazo now");
        host.tick(40, false);
        assertNull(Invasions.cur);
        host.command("/zentazo invasion chance 100");
        host.command("/zentazo now");
        host.tick(40, false);
        assertTrue(seenSince(0).contains("¡Chunks renovados!"));
        assertNotNull(Invasions.cur);
    }
}
