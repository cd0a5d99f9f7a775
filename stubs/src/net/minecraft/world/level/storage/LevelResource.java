// Stand-in for the host (Minecraft 1.21.1), not the real class: a place in the world folder.
package net.minecraft.world.level.storage;

public record LevelResource(String relativePath) {
    public static final LevelResource ROOT = new LevelResource(".");
}
