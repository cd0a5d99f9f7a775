// Stand-in for the host (Minecraft 1.21.1), not the real class: a chunk's position, and its packing into a long.
package net.minecraft.world.level;

public class ChunkPos {
    public final int x, z;

    public ChunkPos(int x, int z) { this.x = x; this.z = z; }

    public static long asLong(int x, int z) { return (x & 0xFFFFFFFFL) | ((z & 0xFFFFFFFFL) << 32); }
    public static int getX(long key) { return (int) key; }
    public static int getZ(long key) { return (int) (key >>> 32); }

    public int getMinBlockX() { return x << 4; }
    public int getMinBlockZ() { return z << 4; }

    @Override public boolean equals(Object o) { return o instanceof ChunkPos c && c.x == x && c.z == z; }
    @Override public int hashCode() { return Long.hashCode(asLong(x, z)); }
    @Override public String toString() { return "[" + x + ", " + z + "]"; }
}
