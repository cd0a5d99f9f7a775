// Stand-in for the host (Minecraft 1.21.1), not the real class: a player's 36 slots and the selected hotbar slot.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final ItemStack[] items = new ItemStack[36];
    public int selected;

    public Inventory() { Arrays.fill(items, ItemStack.EMPTY); }

    public ItemStack getSelected() { return items[selected]; }

    /** Tops up stacks of the same item and data, then fills empty slots; the stack keeps what did not fit. */
    public boolean add(ItemStack stack) {
        Object data = stack.save().getCompound("custom_data");
        for (int i = 0; i < items.length && !stack.isEmpty(); i++) {
            ItemStack s = items[i];
            if (!s.isEmpty() && s.is(stack.getItem()) && s.save().getCompound("custom_data").equals(data)) {
                int moved = Math.min(64 - s.getCount(), stack.getCount());
                s.setCount(s.getCount() + moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < items.length && !stack.isEmpty(); i++) {
            if (items[i].isEmpty()) {
                int moved = Math.min(64, stack.getCount());
                ItemStack put = stack.copy();
                put.setCount(moved);
                items[i] = put;
                stack.shrink(moved);
            }
        }
        return stack.isEmpty();
    }
}
