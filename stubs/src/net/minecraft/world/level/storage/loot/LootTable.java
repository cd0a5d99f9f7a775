// Stand-in for the host (Minecraft 1.21.1), not the real class: loot tables are known by key only; contents are not rebuilt.
package net.minecraft.world.level.storage.loot;

public final class LootTable {
    private LootTable() {}
}
