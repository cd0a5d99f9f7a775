// Stand-in for the host (Minecraft 1.21.1), not the real class: something in a level, with a position, tags, a
// name and saved data. No AI and no physics.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;

public class Entity {
    private final EntityType<?> type;
    protected Level level;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private boolean removed;
    private final Set<String> tags = new LinkedHashSet<>();
    private Component customName;
    private boolean customNameVisible;
    private boolean invulnerable;
    private final CompoundTag persistentData = new CompoundTag();
    private final List<Entity> passengers = new ArrayList<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID id) { uuid = id; }
    public boolean isAlive() { return !removed; }

    /** Removes the entity from its level. */
    public void discard() {
        removed = true;
        if (level instanceof ServerLevel sl) sl.removeEntity(this);
    }

    /** What /kill does. */
    public void kill() { discard(); }

    public Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.add(tag); }

    public void setCustomName(Component name) { customName = name; }
    public Component getCustomName() { return customName; }
    public void setCustomNameVisible(boolean v) { customNameVisible = v; }
    public void setInvulnerable(boolean v) { invulnerable = v; }
    public boolean isInvulnerable() { return invulnerable; }
    public CompoundTag getPersistentData() { return persistentData; }
    public List<Entity> getPassengers() { return passengers; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(position()); }

    public void moveTo(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        moveTo(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /**
     * Does nothing in this stub, unlike Minecraft, which sets the entity's velocity.
     */
    public void setDeltaMovement(Vec3 v) {}
    /**
     * Does nothing here, unlike Minecraft, which clears the fall distance.
     */
    public void resetFallDistance() {}

    /** Host side: puts the entity into another level at a position. */
    public void placeIn(ServerLevel dest, double x, double y, double z) {
        if (level != dest) {
            if (level instanceof ServerLevel from) from.removeEntity(this);
            level = dest;
            dest.addFreshEntity(this);
        }
        moveTo(x, y, z);
    }

    /** Posts EntityTravelToDimensionEvent; when it is cancelled nothing happens and null is returned. */
    public Entity changeDimension(DimensionTransition t) {
        if (NeoForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(this, t.newLevel().dimension())).isCanceled())
            return null;
        // Moves this same object into the new level and returns it, while Minecraft copies a
        // non-player entity into a new one in the target level and removes the old one.
        placeIn(t.newLevel(), t.pos().x, t.pos().y, t.pos().z);
        yRot = t.yRot();
        xRot = t.xRot();
        t.postDimensionTransition().onTransition(this);
        return this;
    }
}
