// Stand-in for the host (Minecraft 1.21.1), not the real class: block tags; a block lists the tags it is in.
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;

public final class BlockTags {
    private BlockTags() {}

    public static final TagKey<Block> LOGS = new TagKey<>("logs");
    public static final TagKey<Block> LEAVES = new TagKey<>("leaves");
}
