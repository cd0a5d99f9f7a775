// Stand-in for the host (Minecraft 1.21.1), not the real class: the local difficulty at a position.
package net.minecraft.world;

public record DifficultyInstance(float effectiveDifficulty) {}
