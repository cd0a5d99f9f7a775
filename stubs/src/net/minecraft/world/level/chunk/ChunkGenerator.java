// Stand-in for the host (Minecraft 1.21.1), not the real class: makes a dimension's terrain column by column,
// with one fixed biome.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public abstract class ChunkGenerator {
    private final Holder<Biome> biome;

    protected ChunkGenerator(Holder<Biome> biome) { this.biome = biome; }

    public Holder<Biome> biome() { return biome; }

    public abstract int getSeaLevel();

    /** The blocks of column (x, z) from minY up, before any feature such as a tree. */
    protected abstract BlockState[] column(int x, int z, int minY, int height, long seed);

    /** Host side: features added after the columns (trees). */
    protected void decorate(LevelChunk chunk, long seed) {}

    public NoiseColumn getBaseColumn(int x, int z, ServerLevel level, RandomState random) {
        return new NoiseColumn(level.getMinBuildHeight(), column(x, z, level.getMinBuildHeight(),
                level.getMaxBuildHeight() - level.getMinBuildHeight(), random.seed()));
    }

    /** The y above the column's top block of this kind, or min_y for an empty column. */
    public int getBaseHeight(int x, int z, Heightmap.Types type, ServerLevel level, RandomState random) {
        int minY = level.getMinBuildHeight();
        BlockState[] col = column(x, z, minY, level.getMaxBuildHeight() - minY, random.seed());
        for (int i = col.length - 1; i >= 0; i--) if (type.counts(col[i])) return minY + i + 1;
        return minY;
    }

    /** Host side: fills a new chunk. */
    public void fill(LevelChunk chunk, long seed) {
        int minY = chunk.getMinBuildHeight();
        int height = chunk.getMaxBuildHeight() - minY;
        int ox = chunk.getPos().getMinBlockX(), oz = chunk.getPos().getMinBlockZ();
        for (int x = 0; x < 16; x++)
            for (int z = 0; z < 16; z++) {
                BlockState[] col = column(ox + x, oz + z, minY, height, seed);
                for (int i = 0; i < height; i++) if (!col[i].isAir()) chunk.setBlockState(x, minY + i, z, col[i]);
            }
        decorate(chunk, seed);
    }
}
