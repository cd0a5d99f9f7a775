// Stand-in for the host (Minecraft 1.21.1), not the real class: a villager's list of trades.
package net.minecraft.world.item.trading;

import java.util.ArrayList;

public class MerchantOffers extends ArrayList<MerchantOffer> {}
