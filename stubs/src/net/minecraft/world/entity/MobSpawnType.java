// Stand-in for the host (Minecraft 1.21.1), not the real class: why a mob was spawned.
package net.minecraft.world.entity;

public enum MobSpawnType { NATURAL, COMMAND, EVENT }
