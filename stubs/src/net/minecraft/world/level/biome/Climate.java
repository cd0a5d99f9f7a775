// Stand-in for the host (Minecraft 1.21.1), not the real class: the climate sampler handed to biome resolvers.
package net.minecraft.world.level.biome;

public final class Climate {
    private Climate() {}

    public static final class Sampler {}
}
