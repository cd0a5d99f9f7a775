/*
 * Checks how CycleState reads and writes zentazo.properties. Legacy keys without a prefix map onto
 * the overworld realm, and malformed numbers or chunk entries fall back to defaults or are
 * dropped. Prefixed keys win over legacy ones, and a saved state loads back with its values. Each
 * test uses a JUnit temporary folder, so no file outlives it.
 */
package com.zentazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.world.level.ChunkPos;

/** zentazo.properties: the legacy keys, malformed entries, and a save that loads back. */
class CycleStateTest {
    @TempDir
    Path dir;

    private static long c(int x, int z) { return ChunkPos.asLong(x, z); }

    private CycleState load(String text) throws Exception {
        Path f = dir.resolve("zentazo.properties");
        Files.writeString(f, text);
        return CycleState.load(f);
    }

    @Test
    void legacyKeysAndMalformedEntriesAreRead() throws Exception {
        // intervalMin=abc falls back to 15, and " 40 " is trimmed to 40. A chunk entry needs two
        // integers plus an optional biome, so "bad" and "2,x,foo" are dropped and "1,0" gets an
        // empty biome.
        CycleState s = load("running=false\nintervalMin=abc\nrepeatPct= 40 \ninitialized=true\n"
                + "chunks=0,0,forest;1,0;bad;2,x,foo;3,-4,plains\ndoomed=1,0;zz;5\nsharedBiome=plains\nsrcX=5\nsrcZ=-6\n"
                + "nether.chunks=x,y;7\nnether.initialized=true\n");
        assertFalse(s.running);
        assertEquals(15, s.intervalMin);
        assertEquals(40, s.repeatPct);
        // No secondsLeft is stored, so it starts at the full interval: 15 * 60 = 900.
        assertEquals(900, s.secondsLeft);
        CycleState.RealmState ow = s.realm(RealmType.OVERWORLD);
        assertTrue(ow.initialized);
        assertEquals(Map.of(c(0, 0), "forest", c(1, 0), "", c(3, -4), "plains"), ow.chunks);
        assertEquals(Set.of(c(1, 0)), ow.doomed);
        assertEquals("plains 5 -6", ow.sharedBiome + " " + ow.srcX + " " + ow.srcZ);
        // With no valid entry, the nether's list falls back to the home chunk (0, 0) alone.
        assertEquals(Map.of(c(0, 0), ""), s.realm(RealmType.NETHER).chunks);
        assertTrue(s.realm(RealmType.NETHER).initialized);
        assertEquals(Map.of(c(7, 0), ""), s.realm(RealmType.END).chunks);
        assertFalse(s.realm(RealmType.END).initialized);

        // When both forms are present, the overworld.-prefixed keys win: desert beats the legacy
        // forest and plains.
        ow = load("chunks=0,0,forest\nsharedBiome=plains\noverworld.chunks=2,2,desert\noverworld.biome=desert\n")
                .realm(RealmType.OVERWORLD);
        assertEquals(Map.of(c(2, 2), "desert"), ow.chunks);
        assertEquals("desert", ow.sharedBiome);
    }

    @Test
    void saveWritesPrefixedKeysThatLoadBack() throws Exception {
        Path f = dir.resolve("zentazo.properties");
        // A file that does not exist yet loads as defaults, holding only the home chunk.
        CycleState s = CycleState.load(f);
        assertEquals(Map.of(c(0, 0), ""), s.realm(RealmType.OVERWORLD).chunks);
        s = load("chunks=0,0,forest;-1,2\ndoomed=-1,2\nsharedBiome=forest\nsrcX=-9\n");
        s.running = false;
        s.intervalMin = 3;
        s.secondsLeft = 42;
        s.invasion = "x";
        s.endBuilt = true;
        s.realm(RealmType.END).sharedBiome = "end_barrens";
        s.save(f);
        String text = Files.readString(f);
        // Saving writes only prefixed keys. The check looks for a line beginning chunks=, so
        // overworld.chunks= does not count.
        assertFalse(text.contains("\nchunks=") || text.contains("sharedBiome"));

        CycleState r = CycleState.load(f);
        // Every field comes back as saved; secondsLeft is 42, not recomputed from the 3-minute
        // interval.
        assertEquals("false 3 42 x true", r.running + " " + r.intervalMin + " " + r.secondsLeft + " " + r.invasion
                + " " + r.endBuilt);
        CycleState.RealmState ow = r.realm(RealmType.OVERWORLD);
        assertEquals(Map.of(c(0, 0), "forest", c(-1, 2), ""), ow.chunks);
        assertEquals(Set.of(c(-1, 2)), ow.doomed);
        assertEquals("forest -9", ow.sharedBiome + " " + ow.srcX);
        assertEquals("end_barrens", r.realm(RealmType.END).sharedBiome);
    }
}
