// Stand-in for the host (Minecraft 1.21.1), not the real class: a dimension type (only its height range is used).
package net.minecraft.world.level.dimension;

public record DimensionType(int minY, int height) {}
