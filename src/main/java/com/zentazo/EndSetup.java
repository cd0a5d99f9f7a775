package com.zentazo;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.SpikeFeature;
import net.minecraft.world.level.levelgen.feature.configurations.SpikeConfiguration;

/**
 * Construye las islas del End: un disco de piedra del End en el centro y otro
 * bajo cada pilar de obsidiana, y coloca los pilares encima (y = 64).
 */
public final class EndSetup {

    private EndSetup() {}

    /**
     * Builds the central island, radius 12 from y 63 down to 58. Under each spike it builds a disc
     * four blocks wider than the spike. The spikes come from getSpikesForLevel, so each disc is
     * centred under its pillar.
     */
    static void build(ServerLevel end) {
        // Isla central.
        disk(end, 0, 0, 12, 58, 63);

        // Una isla bajo cada pilar, en su centro.
        List<SpikeFeature.EndSpike> spikes = SpikeFeature.getSpikesForLevel(end);
        SpikeConfiguration cfg = new SpikeConfiguration(false, List.of(), (BlockPos) null);
        for (SpikeFeature.EndSpike spike : spikes) {
            // The pillars are placed at y 64, one above the disc tops at y 63.
            disk(end, spike.getCenterX(), spike.getCenterZ(), spike.getRadius() + 4, 58, 63);
            Feature.END_SPIKE.place(cfg, end, end.getChunkSource().getGenerator(),
                    RandomSource.create(),
                    new BlockPos(spike.getCenterX(), 64, spike.getCenterZ()));
        }
        ZentaZo.LOGGER.info("[ZentaZo] Islas del End construidas ({} pilares).", spikes.size());
    }

    /** Disco sólido desde yMax hacia abajo hasta yMin, estrechándose hacia abajo. */
    static void disk(ServerLevel level, int cx, int cz, int radius, int yMin, int yMax) {
        BlockState stone = Blocks.END_STONE.defaultBlockState();
        for (int y = yMax; y >= yMin; y--) {
            int r = radius - (yMax - y);
            if (r < 1) return;
            for (int x = -r; x <= r; x++) {
                for (int z = -r; z <= r; z++) {
                    if (x * x + z * z <= r * r) {
                        level.setBlock(new BlockPos(cx + x, y, cz + z), stone, 50);
                    }
                }
            }
        }
    }
}
