// Stand-in for the host (NeoForge 21.1), not the real class: a player using an item on something.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PlayerInteractEvent extends PlayerEvent {
    private final BlockPos pos;
    private final Direction face;
    private final ItemStack stack;

    protected PlayerInteractEvent(Player player, BlockPos pos, Direction face, ItemStack stack) {
        super(player);
        this.pos = pos;
        this.face = face;
        this.stack = stack;
    }

    public BlockPos getPos() { return pos; }
    public Direction getFace() { return face; }
    public ItemStack getItemStack() { return stack; }
    public Level getLevel() { return getEntity().level(); }

    /** Right-click on a block with the stack in hand, on the given face. */
    public static class RightClickBlock extends PlayerInteractEvent implements ICancellableEvent {
        private InteractionResult result = InteractionResult.PASS;

        public RightClickBlock(Player player, BlockPos pos, Direction face, ItemStack stack) { super(player, pos, face, stack); }

        public void setCancellationResult(InteractionResult r) { result = r; }
    }
}
