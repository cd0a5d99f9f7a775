// Stand-in for the host (Minecraft 1.21.1), not the real class: leaves, with their persistent property.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

public final class LeavesBlock {
    private LeavesBlock() {}

    public static final Property<Boolean> PERSISTENT = Property.bool("persistent");
}
