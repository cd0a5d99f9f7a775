// Stand-in for the host (Minecraft 1.21.1), not the real class: a plain terrain generator for the three kinds of
// noise settings, from a deterministic height function of (seed, x, z). Not the real game's terrain.
//   overworld: hills around sea level 63, some columns under water; stone, dirt and a grass (sand, snow) top;
//              a small oak on some land.
//   nether:    bedrock at y 0 and 127, a netherrack floor, a lava sea up to 31, a netherrack ceiling.
//   end:       end stone islands over the void.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;

public class NoiseBasedChunkGenerator extends ChunkGenerator {
    public enum Settings { OVERWORLD, NETHER, END }

    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private final Settings settings;
    private final BlockState top;

    public NoiseBasedChunkGenerator(Holder<Biome> biome, Settings settings) {
        super(biome);
        this.settings = settings;
        String b = biome.value().id().getPath();
        top = b.contains("desert") || b.contains("badlands") ? Blocks.SAND.defaultBlockState()
                : b.contains("snow") || b.contains("ice") || b.contains("frozen") || b.contains("grove")
                || b.contains("jagged") ? Blocks.SNOW_BLOCK.defaultBlockState() : Blocks.GRASS_BLOCK.defaultBlockState();
    }

    @Override public int getSeaLevel() {
        return switch (settings) { case OVERWORLD -> 63; case NETHER -> 32; case END -> 0; };
    }

    /** A hash of (seed, x, z, salt) in [0, 1). */
    static double hash(long seed, int x, int z, int salt) {
        long h = seed ^ (x * 0x9E3779B97F4A7C15L) ^ (z * 0xC2B2AE3D27D4EB4FL) ^ (salt * 0x165667B19E3779F9L);
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        return ((h ^ (h >>> 31)) >>> 11) / (double) (1L << 53);
    }

    /** Smooth value noise in [-1, 1] on a lattice of the given cell size. */
    static double noise(long seed, int x, int z, int cell, int salt) {
        int gx = Math.floorDiv(x, cell), gz = Math.floorDiv(z, cell);
        double fx = (x - gx * cell) / (double) cell, fz = (z - gz * cell) / (double) cell;
        fx = fx * fx * (3 - 2 * fx);
        fz = fz * fz * (3 - 2 * fz);
        double a = hash(seed, gx, gz, salt), b = hash(seed, gx + 1, gz, salt);
        double c = hash(seed, gx, gz + 1, salt), d = hash(seed, gx + 1, gz + 1, salt);
        double v = a + (b - a) * fx + (c - a) * fz + (a - b - c + d) * fx * fz;
        return v * 2 - 1;
    }

    /** Overworld: the y of the top block of column (x, z). */
    int surface(long seed, int x, int z) {
        return 64 + (int) Math.round(12 * noise(seed, x, z, 48, 1) + 4 * noise(seed, x, z, 12, 2));
    }

    @Override protected BlockState[] column(int x, int z, int minY, int height, long seed) {
        BlockState[] col = new BlockState[height];
        java.util.Arrays.fill(col, AIR);
        switch (settings) {
            case OVERWORLD -> {
                int t = surface(seed, x, z);
                for (int y = minY; y <= t; y++)
                    col[y - minY] = y < t - 3 ? Blocks.STONE.defaultBlockState()
                            : y < t || t < 63 ? Blocks.DIRT.defaultBlockState() : top;
                for (int y = t + 1; y < 63; y++) col[y - minY] = Blocks.WATER.defaultBlockState();
            }
            case NETHER -> {
                int floor = 30 + (int) Math.round(10 * noise(seed, x, z, 24, 3) + 4 * noise(seed, x, z, 8, 4));
                int ceiling = 104 + (int) Math.round(6 * noise(seed, x, z, 16, 5));
                for (int y = 1; y < 127; y++) {
                    if (y <= floor || y >= ceiling) col[y - minY] = Blocks.NETHERRACK.defaultBlockState();
                    else if (y <= 31) col[y - minY] = Blocks.LAVA.defaultBlockState();
                }
                col[-minY] = Blocks.BEDROCK.defaultBlockState();
                col[127 - minY] = Blocks.BEDROCK.defaultBlockState();
            }
            case END -> {
                double n = noise(seed, x, z, 40, 6);
                if (n > 0.1) {
                    int t = 56 + (int) Math.round(10 * (n - 0.1));
                    int bottom = t - 2 - (int) Math.round(24 * (n - 0.1));
                    for (int y = bottom; y <= t; y++) col[y - minY] = Blocks.END_STONE.defaultBlockState();
                }
            }
        }
        return col;
    }

    /** Overworld: a small oak in most chunks whose chosen column is grass. */
    @Override protected void decorate(LevelChunk chunk, long seed) {
        if (settings != Settings.OVERWORLD || !top.is(Blocks.GRASS_BLOCK)) return;
        int cx = chunk.getPos().x, cz = chunk.getPos().z;
        if (hash(seed, cx, cz, 7) >= 0.7) return;
        int lx = 3 + (int) (hash(seed, cx, cz, 8) * 10), lz = 3 + (int) (hash(seed, cx, cz, 9) * 10);
        int x = chunk.getPos().getMinBlockX() + lx, z = chunk.getPos().getMinBlockZ() + lz;
        int t = surface(seed, x, z);
        if (t < 63) return;
        BlockState leaves = Blocks.OAK_LEAVES.defaultBlockState();
        for (int dy = 3; dy <= 5; dy++) {
            int r = dy == 5 ? 1 : 2;
            for (int dx = -r; dx <= r; dx++)
                for (int dz = -r; dz <= r; dz++) chunk.setBlockState(x + dx, t + dy, z + dz, leaves);
        }
        for (int dy = 1; dy <= 4; dy++) chunk.setBlockState(x, t + dy, z, Blocks.OAK_LOG.defaultBlockState());
    }
}
