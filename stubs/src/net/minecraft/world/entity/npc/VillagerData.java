// Stand-in for the host (Minecraft 1.21.1), not the real class: a villager's profession and level.
package net.minecraft.world.entity.npc;

public record VillagerData(VillagerProfession profession, int level) {
    public VillagerData setProfession(VillagerProfession p) { return new VillagerData(p, level); }
    public VillagerData setLevel(int l) { return new VillagerData(profession, l); }
}
