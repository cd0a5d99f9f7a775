// Stand-in for the host (Minecraft 1.21.1), not the real class: a villager with its profession and trades.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public class Villager extends Mob {
    private VillagerData data = new VillagerData(VillagerProfession.NONE, 1);
    private final MerchantOffers offers = new MerchantOffers();

    public Villager(EntityType<Villager> type, Level level) { super(type, level); }

    public VillagerData getVillagerData() { return data; }
    public void setVillagerData(VillagerData d) { data = d; }
    public MerchantOffers getOffers() { return offers; }
}
