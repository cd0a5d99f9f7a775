// Stand-in for the host (Minecraft 1.21.1), not the real class: the End's obsidian spikes, 10 on a circle around
// (0, 0); placing one builds one obsidian column from the origin up to its height.
package net.minecraft.world.level.levelgen.feature;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.configurations.SpikeConfiguration;

public class SpikeFeature extends Feature<SpikeConfiguration> {
    public static final int RING_RADIUS = 42;

    public record EndSpike(int getCenterX, int getCenterZ, int getRadius, int getHeight) {}

    public static List<EndSpike> getSpikesForLevel(ServerLevel level) {
        List<EndSpike> out = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            double a = 2 * Math.PI * i / 10;
            out.add(new EndSpike((int) Math.floor(RING_RADIUS * Math.cos(a)), (int) Math.floor(RING_RADIUS * Math.sin(a)),
                    2 + i % 4, 76 + 3 * i));
        }
        return out;
    }

    /** Builds the spike whose centre is at the origin (radius 3, height 76 if none is). */
    @Override
    public boolean place(SpikeConfiguration config, ServerLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        List<EndSpike> spikes = config.spikes().isEmpty() ? getSpikesForLevel(level) : config.spikes();
        EndSpike spike = new EndSpike(origin.getX(), origin.getZ(), 3, 76);
        for (EndSpike s : spikes) if (s.getCenterX() == origin.getX() && s.getCenterZ() == origin.getZ()) spike = s;
        int r = spike.getRadius();
        for (int y = origin.getY(); y < spike.getHeight(); y++)
            for (int dx = -r; dx <= r; dx++)
                for (int dz = -r; dz <= r; dz++)
                    if (dx * dx + dz * dz <= r * r + 1)
                        level.setBlock(new BlockPos(origin.getX() + dx, y, origin.getZ() + dz), Blocks.OBSIDIAN.defaultBlockState(), 3);
        return true;
    }
}
