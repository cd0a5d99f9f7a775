// Stand-in for the host (Minecraft 1.21.1), not the real class: a mob's navigation; it only records the goal.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private Vec3 goal;

    public boolean moveTo(double x, double y, double z, double speed) {
        goal = new Vec3(x, y, z);
        return true;
    }

    public Vec3 getGoal() { return goal; }
}
