// Stand-in for the host (Minecraft 1.21.1), not the real class: a kind of entity the mod only tests for.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class HangingEntity extends Entity {
    protected HangingEntity(EntityType<?> type, Level level) { super(type, level); }
}
