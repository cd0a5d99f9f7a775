// Stand-in for the host (Minecraft 1.21.1), not the real class: one trade of a villager.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

/**
 * Keeps no use count, demand or special price, unlike Minecraft's offer.
 */
public class MerchantOffer {
    private final ItemCost cost;
    private final ItemStack result;
    private final int maxUses;
    private final int xp;
    private final float priceMultiplier;

    public MerchantOffer(ItemCost cost, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this.cost = cost;
        this.result = result;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
    }

    public ItemCost getItemCostA() { return cost; }
    public ItemStack getResult() { return result; }
    public int getMaxUses() { return maxUses; }

    @Override public String toString() {
        return cost.count() + " × " + cost.item() + " → " + result + " (usos " + maxUses + ")";
    }
}
