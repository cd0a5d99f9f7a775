// Stand-in for the host (Minecraft 1.21.1), not the real class: a kind of entity the mod only tests for.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Marker extends Entity {
    protected Marker(EntityType<?> type, Level level) { super(type, level); }
}
