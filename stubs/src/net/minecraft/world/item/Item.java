// Stand-in for the host (Minecraft 1.21.1), not the real class: a kind of item.
package net.minecraft.world.item;

public class Item {
    private final String id;

    public Item(String id) { this.id = id; }

    public String getId() { return id; }

    @Override public String toString() { return "minecraft:" + id; }
}
