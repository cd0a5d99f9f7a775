// Stand-in for the host (Minecraft 1.21.1), not the real class: a block with its property values. States are
// shared: the same block with the same values is always the same instance.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() { return block; }
    public boolean is(Block b) { return block == b; }
    public boolean is(TagKey<Block> tag) { return block.tags().contains(tag); }
    public boolean isAir() { return block.isAir(); }
    public FluidState getFluidState() { return block.fluid(); }
    /** Air, fluids and the like give way to a placed block. */
    public boolean canBeReplaced() { return block.replaceable(); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> p) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("No property " + p.getName() + " on " + block);
        return (T) values.get(p);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> p, V value) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("No property " + p.getName() + " on " + block);
        Map<Property<?>, Comparable<?>> wanted = new LinkedHashMap<>(values);
        wanted.put(p, value);
        return block.state(wanted);
    }

    @Override public String toString() {
        if (values.isEmpty()) return block.toString();
        StringBuilder sb = new StringBuilder(block.toString()).append('[');
        values.forEach((p, v) -> sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append(p.getName()).append('=')
                .append(v.toString().toLowerCase()));
        return sb.append(']').toString();
    }
}
