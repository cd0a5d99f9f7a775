// Stand-in for the host (Minecraft 1.21.1), not the real class: an iron golem.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class IronGolem extends Mob {
    private boolean playerCreated;

    public IronGolem(EntityType<IronGolem> type, Level level) { super(type, level); }

    public void setPlayerCreated(boolean v) { playerCreated = v; }
}
