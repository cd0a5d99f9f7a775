// Stand-in for the host (Minecraft 1.21.1), not the real class: the kinds of surface height.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.state.BlockState;

public final class Heightmap {
    private Heightmap() {}

    public enum Types {
        WORLD_SURFACE, MOTION_BLOCKING, OCEAN_FLOOR, OCEAN_FLOOR_WG;

        /** Whether a block counts as the top of the column for this kind. */
        public boolean counts(BlockState s) {
            if (s.isAir()) return false;
            return switch (this) {
                case WORLD_SURFACE -> true;
                case MOTION_BLOCKING -> !s.getFluidState().isEmpty() || !s.canBeReplaced();
                default -> s.getFluidState().isEmpty() && !s.canBeReplaced();
            };
        }
    }
}
