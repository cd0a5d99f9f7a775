// Stand-in for the host (Minecraft 1.21.1), not the real class: villager professions.
package net.minecraft.world.entity.npc;

public record VillagerProfession(String name) {
    public static final VillagerProfession NONE = new VillagerProfession("none");
    public static final VillagerProfession MASON = new VillagerProfession("mason");
    public static final VillagerProfession WEAPONSMITH = new VillagerProfession("weaponsmith");
}
