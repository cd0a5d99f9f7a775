// Stand-in for the host (Minecraft 1.21.1), not the real class: a player's abilities (creative building).
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean instabuild;
}
