// Stand-in for the host (Minecraft 1.21.1), not the real class: a world feature that can be placed.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.chunk.ChunkGenerator;

public abstract class Feature<C> {
    public static final SpikeFeature END_SPIKE = new SpikeFeature();

    public abstract boolean place(C config, ServerLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin);
}
