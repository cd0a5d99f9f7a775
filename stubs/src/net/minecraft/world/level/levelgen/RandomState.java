// Stand-in for the host (Minecraft 1.21.1), not the real class: a generator's seeded state.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;

public record RandomState(long seed) {
    public Climate.Sampler sampler() { return new Climate.Sampler(); }
}
