// Stand-in for the host (Minecraft 1.21.1), not the real class: a biome, known by its id.
package net.minecraft.world.level.biome;

import net.minecraft.resources.ResourceLocation;

public record Biome(ResourceLocation id) {
    /** Picks the biome of a position; the mod always answers one fixed biome. */
    public interface BiomeResolver {
        net.minecraft.core.Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler);
    }
}
