// Stand-in for the host (Minecraft 1.21.1), not the real class: a stack of items with its data components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.component.DataComponents.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() { return item; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public boolean isEmpty() { return this == EMPTY || item == Items.AIR || count <= 0; }
    public boolean is(Item other) { return item == other; }
    public void shrink(int n) { count -= n; }

    public <T> void set(DataComponentType<T> type, T value) { components.put(type, value); }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) { return (T) components.get(type); }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack c = new ItemStack(item, count);
        c.components.putAll(components);
        return c;
    }

    /** The custom name if there is one, else the item id. */
    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        // Falls back to the item id as literal text, while Minecraft gives the item's translated
        // name.
        return name != null ? name : Component.literal(item.toString());
    }

    /** Item, count, custom name and custom data; lore and glint are not kept. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // Writes flat name and custom_data keys, while Minecraft saves data components under a
        // components compound.
        tag.putString("id", item.toString());
        tag.putInt("count", count);
        Component name = get(DataComponents.CUSTOM_NAME);
        if (name != null) tag.putString("name", name.getString());
        CustomData data = get(DataComponents.CUSTOM_DATA);
        if (data != null) tag.put("custom_data", data.copyTag());
        return tag;
    }

    public static ItemStack parse(CompoundTag tag) {
        ItemStack s = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(tag.getString("id"))), tag.getInt("count"));
        if (tag.contains("name")) s.set(DataComponents.CUSTOM_NAME, Component.literal(tag.getString("name")));
        if (tag.contains("custom_data")) s.set(DataComponents.CUSTOM_DATA, CustomData.of(tag.getCompound("custom_data")));
        return s;
    }

    @Override public String toString() { return count + " × " + getHoverName().getString(); }
}
