// Stand-in for the host (Minecraft 1.21.1), not the real class: extra data kept at a block.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;

public abstract class BlockEntity {
    private final String type;
    private final BlockPos pos;

    protected BlockEntity(String type, BlockPos pos) {
        this.type = type;
        this.pos = pos;
    }

    public BlockPos getBlockPos() { return pos; }

    /** Saves the contents with the type id and position. */
    public CompoundTag saveWithFullMetadata(RegistryAccess registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag);
        tag.putString("id", "minecraft:" + type);
        tag.putInt("x", pos.getX());
        tag.putInt("y", pos.getY());
        tag.putInt("z", pos.getZ());
        return tag;
    }

    /** Reads the contents back; the position stays this block entity's own. */
    public void loadWithComponents(CompoundTag tag, RegistryAccess registries) { loadAdditional(tag); }

    protected abstract void saveAdditional(CompoundTag tag);
    protected abstract void loadAdditional(CompoundTag tag);

    public void setChanged() {}
}
