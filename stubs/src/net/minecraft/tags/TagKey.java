// Stand-in for the host (Minecraft 1.21.1), not the real class: the name of a tag of blocks.
package net.minecraft.tags;

public record TagKey<T>(String name) {}
