// Stand-in for the host (Minecraft 1.21.1), not the real class: data shared by mobs spawned together.
package net.minecraft.world.entity;

public interface SpawnGroupData {}
