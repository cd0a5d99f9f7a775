package com.zentazo;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Uso de los ítems especiales: clic derecho sobre un bloque cancela la
 * colocación y, según el ítem, amplía o reduce el terreno renovable en el chunk
 * que indica la cara del bloque, o inicia una invasión con una bandera de
 * guerra. Si la acción tiene éxito se consume el ítem.
 */
public final class Expansion {

    private Expansion() {}

    /**
     * Only stacks that are a special block or a war banner are handled; every other item is left
     * untouched.
     */
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        ItemStack stack = event.getItemStack();
        SpecialBlock sb = SpecialBlock.fromStack(stack);
        InvasionTheme warTheme = WarBanner.themeOf(stack);
        if (sb == null && warTheme == null) return;

        // Cancelled on both sides before any checks, so the item is never placed normally, even
        // when the action is then denied.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);

        // All world changes happen on the server only.
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        MinecraftServer server = player.server;
        RealmType realm = RealmType.of(event.getLevel().dimension());
        if (!Cycle.active || realm == null || !Cycle.isActive(realm)) {
            player.displayClientMessage(
                    Component.literal("Solo funciona en un mundo ZentaZo.")
                            .withStyle(ChatFormatting.RED), true);
            return;
        }

        // Chunk donde quedaría el bloque: el adyacente por la cara sobre la que se clicó.
        Direction face = event.getFace();
        // With no face, the clicked block itself sets the chunk.
        BlockPos placed = face == null ? event.getPos() : event.getPos().relative(face);
        // >> 4 floors, so negative coordinates map correctly: x -1 gives chunk -1, not 0.
        int cx = placed.getX() >> 4;
        int cz = placed.getZ() >> 4;

        // null means success. Any text is shown to the player and the item is kept.
        String denial = null;
        if (warTheme != null) {
            // Bandera de guerra: inicia una invasión del tema en este chunk (solo Overworld).
            if (realm != RealmType.OVERWORLD)
                denial = "Las invasiones solo ocurren en el Overworld.";
            else
                denial = Invasions.startFromBanner(server, warTheme, WarBanner.levelOf(stack), cx, cz);
        } else {
            switch (sb) {
                case EXPANSION -> denial = Cycle.tryExpand(server, realm, cx, cz);
                case CONTRACTION -> denial = Cycle.tryContract(server, realm, cx, cz);
                default -> {}
            }
        }
        if (denial != null) {
            player.displayClientMessage(Component.literal(denial).withStyle(ChatFormatting.RED), true);
            return;
        }
        // Creative players keep the item.
        if (!player.getAbilities().instabuild) stack.shrink(1);
    }
}
