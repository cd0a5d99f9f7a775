// Stand-in for the host (Minecraft 1.21.1), not the real class: 16×16 columns of block states between the
// dimension's min_y and min_y + height, the chunk's block entities and its one biome.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
    private final ChunkPos pos;
    private final int minY, height;
    private final BlockState[] blocks;
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private Holder<Biome> biome;

    public LevelChunk(ChunkPos pos, int minY, int height, Holder<Biome> biome) {
        this.pos = pos;
        this.minY = minY;
        this.height = height;
        this.biome = biome;
        blocks = new BlockState[16 * 16 * height];
        java.util.Arrays.fill(blocks, Blocks.AIR.defaultBlockState());
    }

    public ChunkPos getPos() { return pos; }
    public int getMinBuildHeight() { return minY; }
    public int getMaxBuildHeight() { return minY + height; }

    private int index(int x, int y, int z) { return ((y - minY) * 16 + (z & 15)) * 16 + (x & 15); }

    /** The block at a world position inside this chunk's columns; air above or below the build height. */
    public BlockState getBlockState(BlockPos p) {
        int y = p.getY();
        return y < minY || y >= minY + height ? Blocks.AIR.defaultBlockState() : blocks[index(p.getX(), y, p.getZ())];
    }

    /** Host side: stores a state, returning the one that was there. */
    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        int i = index(x, y, z);
        BlockState old = blocks[i];
        blocks[i] = state;
        return old;
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }

    public Holder<Biome> getBiome() { return biome; }

    /** One biome per chunk: the resolver's answer at the chunk's corner. */
    public void fillBiomesFromNoise(Biome.BiomeResolver resolver, Climate.Sampler sampler) {
        biome = resolver.getNoiseBiome(pos.getMinBlockX() >> 2, minY >> 2, pos.getMinBlockZ() >> 2, sampler);
    }

    public void setUnsaved(boolean unsaved) {}
}
