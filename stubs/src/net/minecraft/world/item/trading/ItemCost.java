// Stand-in for the host (Minecraft 1.21.1), not the real class: what a trade costs.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.Item;

public record ItemCost(Item item, int count) {}
