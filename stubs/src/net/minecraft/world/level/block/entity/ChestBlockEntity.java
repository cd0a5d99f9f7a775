// Stand-in for the host (Minecraft 1.21.1), not the real class: a chest with 27 slots and a loot table key.
// Loot table contents are not rebuilt here: unpacking only drops the key.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootTable;

public class ChestBlockEntity extends BlockEntity {
    private final ItemStack[] items = new ItemStack[27];
    private ResourceKey<LootTable> lootTable;
    private long lootTableSeed;

    public ChestBlockEntity(BlockPos pos) {
        super("chest", pos);
        clearContent();
    }

    public int getContainerSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack stack) { items[slot] = stack; }
    public void clearContent() { java.util.Arrays.fill(items, ItemStack.EMPTY); }

    public void setLootTable(ResourceKey<LootTable> key, long seed) {
        lootTable = key;
        lootTableSeed = seed;
    }

    public ResourceKey<LootTable> getLootTable() { return lootTable; }

    public void unpackLootTable(Player player) { lootTable = null; }

    /**
     * Items go in a compound keyed by slot number and are saved along with the loot table; the
     * real chest writes a slot list and skips items while a loot table is set.
     */
    @Override protected void saveAdditional(CompoundTag tag) {
        CompoundTag list = new CompoundTag();
        for (int i = 0; i < items.length; i++) if (!items[i].isEmpty()) list.put(Integer.toString(i), items[i].save());
        tag.put("Items", list);
        if (lootTable != null) {
            tag.putString("LootTable", lootTable.location().toString());
            tag.putLong("LootTableSeed", lootTableSeed);
        }
    }

    @Override protected void loadAdditional(CompoundTag tag) {
        clearContent();
        CompoundTag list = tag.getCompound("Items");
        for (String k : list.getAllKeys()) items[Integer.parseInt(k)] = ItemStack.parse(list.getCompound(k));
        lootTable = tag.contains("LootTable")
                ? ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.parse(tag.getString("LootTable"))) : null;
        lootTableSeed = tag.getLong("LootTableSeed");
    }
}
