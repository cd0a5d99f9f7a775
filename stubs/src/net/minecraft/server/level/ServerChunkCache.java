// Stand-in for the host (Minecraft 1.21.1), not the real class: a level's generator, seeded state and chunk map.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache {
    private final ChunkGenerator generator;
    private final RandomState randomState;
    public final ChunkMap chunkMap = new ChunkMap();

    public ServerChunkCache(ChunkGenerator generator, RandomState randomState) {
        this.generator = generator;
        this.randomState = randomState;
    }

    public ChunkGenerator getGenerator() { return generator; }
    public RandomState randomState() { return randomState; }

    /** Sends chunks to clients; there are no remote clients here. */
    public static class ChunkMap {
        public void resendBiomesForChunks(List<LevelChunk> chunks) {}
    }
}
