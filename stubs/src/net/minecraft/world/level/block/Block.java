// Stand-in for the host (Minecraft 1.21.1), not the real class: a kind of block, with its shared states.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

/**
 * Creates a state for any new map of values, even ones outside a property's possible values; the
 * real class builds every state up front.
 */
public class Block {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_KNOWN_SHAPE = 16;

    private final String id;
    private final boolean air;
    private final boolean replaceable;
    private final FluidState fluid;
    private final Set<TagKey<Block>> tags;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private final BlockState defaultState;

    public Block(String id, boolean air, boolean replaceable, FluidState fluid, Set<TagKey<Block>> tags,
                 List<Property<?>> properties) {
        this.id = id;
        this.air = air;
        this.replaceable = replaceable;
        this.fluid = fluid;
        this.tags = tags;
        Map<Property<?>, Comparable<?>> first = new LinkedHashMap<>();
        for (Property<?> p : properties) first.put(p, p.getPossibleValues().get(0));
        defaultState = state(first);
    }

    public BlockState defaultBlockState() { return defaultState; }

    /** The one state of this block with these values. */
    public BlockState state(Map<Property<?>, Comparable<?>> values) {
        return states.computeIfAbsent(values, v -> new BlockState(this, v));
    }

    public String getId() { return id; }
    public boolean isAir() { return air; }
    public boolean replaceable() { return replaceable; }
    public FluidState fluid() { return fluid; }
    public Set<TagKey<Block>> tags() { return tags; }

    /**
     * The real Block wraps the id as Block{...}.
     */
    @Override public String toString() { return "minecraft:" + id; }
}
