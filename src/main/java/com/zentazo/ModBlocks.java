/*
 * Registers the mod's blocks under the zentazo namespace through a NeoForge deferred register; the
 * single entry is the black portal block, built by BlackPortalBlock from fixed properties.
 */
package com.zentazo;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {

    private ModBlocks() {}

    /**
     * Entries only become real blocks once this register is attached to the mod event bus.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("zentazo");

    /**
     * Entities pass through it, a strength of -1 makes it unbreakable, it gives a constant light
     * level of 4 in every state, and pistons cannot move it.
     */
    public static final DeferredBlock<Block> BLACK_PORTAL =
            BLOCKS.registerBlock("black_portal", BlackPortalBlock::new,
                    BlockBehaviour.Properties.of()
                            .noCollission()
                            .noOcclusion()
                            .strength(-1.0F)
                            .lightLevel(s -> 4)
                            .sound(SoundType.GLASS)
                            .pushReaction(PushReaction.BLOCK));
}
