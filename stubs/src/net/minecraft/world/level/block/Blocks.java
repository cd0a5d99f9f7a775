// Stand-in for the host (Minecraft 1.21.1), not the real class: the blocks the mod, the terrain and the example use.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

public final class Blocks {
    private Blocks() {}

    /** Every block by its id, for the example's "place". */
    public static final Map<String, Block> BY_ID = new LinkedHashMap<>();

    public static final Block AIR = add(new Block("air", true, true, FluidState.EMPTY, Set.of(), List.of()));
    /**
     * Water and lava have no level property here.
     */
    public static final Block WATER = add(new Block("water", false, true, new FluidState("water"), Set.of(), List.of()));
    public static final Block LAVA = add(new Block("lava", false, true, new FluidState("lava"), Set.of(), List.of()));
    /**
     * Logs carry no axis property and only the logs tag here, so setValue with an axis throws,
     * unlike the real logs.
     */
    public static final Block OAK_LOG = add(new Block("oak_log", false, false, FluidState.EMPTY, Set.of(BlockTags.LOGS), List.of()));
    public static final Block DARK_OAK_LOG = add(new Block("dark_oak_log", false, false, FluidState.EMPTY, Set.of(BlockTags.LOGS), List.of()));
    /**
     * Only persistent is defined; the real leaves also have distance and waterlogged, which throw
     * here.
     */
    public static final Block OAK_LEAVES = add(new Block("oak_leaves", false, false, FluidState.EMPTY, Set.of(BlockTags.LEAVES),
            List.<Property<?>>of(LeavesBlock.PERSISTENT)));
    public static final Block NETHER_PORTAL = add(new Block("nether_portal", false, false, FluidState.EMPTY, Set.of(),
            List.<Property<?>>of(NetherPortalBlock.AXIS)));
    public static final Block SHORT_GRASS = add(new Block("short_grass", false, true, FluidState.EMPTY, Set.of(), List.of()));
    public static final Block STONE = solid("stone");
    public static final Block DIRT = solid("dirt");
    public static final Block GRASS_BLOCK = solid("grass_block");
    public static final Block SAND = solid("sand");
    public static final Block SNOW_BLOCK = solid("snow_block");
    public static final Block BEDROCK = solid("bedrock");
    public static final Block NETHERRACK = solid("netherrack");
    public static final Block END_STONE = solid("end_stone");
    public static final Block OBSIDIAN = solid("obsidian");
    public static final Block GLASS = solid("glass");
    public static final Block GLASS_PANE = solid("glass_pane");
    public static final Block COBBLESTONE = solid("cobblestone");
    public static final Block MOSSY_COBBLESTONE = solid("mossy_cobblestone");
    public static final Block CHEST = solid("chest");
    public static final Block DIRT_PATH = solid("dirt_path");
    public static final Block OAK_FENCE = solid("oak_fence");
    public static final Block OAK_SLAB = solid("oak_slab");
    public static final Block OAK_PLANKS = solid("oak_planks");
    public static final Block SPRUCE_PLANKS = solid("spruce_planks");
    public static final Block SPRUCE_SLAB = solid("spruce_slab");
    public static final Block STONE_BRICK_SLAB = solid("stone_brick_slab");
    public static final Block DARK_OAK_PLANKS = solid("dark_oak_planks");
    public static final Block DARK_OAK_FENCE = solid("dark_oak_fence");
    public static final Block DARK_OAK_SLAB = solid("dark_oak_slab");
    public static final Block WHITE_WOOL = solid("white_wool");
    public static final Block RED_WOOL = solid("red_wool");
    public static final Block IRON_BARS = solid("iron_bars");
    public static final Block SANDSTONE = solid("sandstone");
    public static final Block CUT_SANDSTONE = solid("cut_sandstone");
    public static final Block CHISELED_SANDSTONE = solid("chiseled_sandstone");
    public static final Block MOSSY_STONE_BRICKS = solid("mossy_stone_bricks");
    public static final Block STONE_BRICKS = solid("stone_bricks");
    public static final Block CRACKED_STONE_BRICKS = solid("cracked_stone_bricks");
    public static final Block RAIL = solid("rail");
    public static final Block COBWEB = solid("cobweb");
    public static final Block CAULDRON = solid("cauldron");
    public static final Block RED_CARPET = solid("red_carpet");
    public static final Block END_PORTAL_FRAME = solid("end_portal_frame");

    /**
     * Blocks made here have no properties, so chests, slabs, fences, panes, bars, rails and portal
     * frames reject setValue, unlike the real ones.
     */
    private static Block solid(String id) {
        return add(new Block(id, false, false, FluidState.EMPTY, Set.of(), List.of()));
    }

    private static Block add(Block b) {
        BY_ID.put(b.getId(), b);
        return b;
    }
}
