// Stand-in for the host (Minecraft 1.21.1), not the real class: a flat world; with no layers it is empty.
package net.minecraft.world.level.levelgen;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class FlatLevelSource extends ChunkGenerator {
    private final List<BlockState> layers;

    /** layers from the bottom up. */
    public FlatLevelSource(Holder<Biome> biome, List<BlockState> layers) {
        super(biome);
        this.layers = layers;
    }

    @Override public int getSeaLevel() { return -63; }

    @Override protected BlockState[] column(int x, int z, int minY, int height, long seed) {
        BlockState[] col = new BlockState[height];
        for (int i = 0; i < height; i++) col[i] = i < layers.size() ? layers.get(i) : Blocks.AIR.defaultBlockState();
        return col;
    }
}
