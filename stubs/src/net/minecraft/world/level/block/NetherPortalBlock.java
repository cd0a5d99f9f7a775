// Stand-in for the host (Minecraft 1.21.1), not the real class: the Nether portal block's axis property.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.Property;

public final class NetherPortalBlock {
    private NetherPortalBlock() {}

    public static final Property<Direction.Axis> AXIS = new Property<>("axis", List.of(Direction.Axis.X, Direction.Axis.Z));
}
