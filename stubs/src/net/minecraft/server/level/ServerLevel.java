// Stand-in for the host (Minecraft 1.21.1), not the real class: one dimension of the world. Chunks are generated
// on first access and kept in memory; entities are one list; forced chunks a set.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ResourceKey<Level> key;
    private final Holder<DimensionType> type;
    private final ServerChunkCache chunkSource;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Set<Long> forced = new LinkedHashSet<>();
    private final List<Entity> entities = new ArrayList<>();
    private BlockPos spawn = new BlockPos(0, 64, 0);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> key, Holder<DimensionType> type, ServerChunkCache chunkSource) {
        this.server = server;
        this.key = key;
        this.type = type;
        this.chunkSource = chunkSource;
    }

    @Override public ResourceKey<Level> dimension() { return key; }
    public Holder<DimensionType> dimensionTypeRegistration() { return type; }
    public MinecraftServer getServer() { return server; }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    public int getMinBuildHeight() { return type.value().minY(); }
    public int getMaxBuildHeight() { return type.value().minY() + type.value().height(); }

    public LevelChunk getChunk(int cx, int cz) {
        return chunks.computeIfAbsent(ChunkPos.asLong(cx, cz), k -> {
            LevelChunk c = new LevelChunk(new ChunkPos(cx, cz), getMinBuildHeight(),
                    type.value().height(), chunkSource.getGenerator().biome());
            chunkSource.getGenerator().fill(c, chunkSource.randomState().seed());
            return c;
        });
    }

    public BlockState getBlockState(BlockPos p) { return getChunk(p.getX() >> 4, p.getZ() >> 4).getBlockState(p); }

    /** Stores the state; a chest gets its block entity, and a block entity goes with the block it was for. */
    public boolean setBlock(BlockPos p, BlockState state, int flags) {
        if (p.getY() < getMinBuildHeight() || p.getY() >= getMaxBuildHeight()) return false;
        LevelChunk c = getChunk(p.getX() >> 4, p.getZ() >> 4);
        BlockState old = c.setBlockState(p.getX(), p.getY(), p.getZ(), state);
        if (old.getBlock() != state.getBlock()) {
            BlockPos at = p.immutable();
            c.getBlockEntities().remove(at);
            // Only a chest gets a block entity here; in the host every block that has a block
            // entity gets one.
            if (state.is(Blocks.CHEST)) c.getBlockEntities().put(at, new ChestBlockEntity(at));
        }
        return true;
    }

    public BlockEntity getBlockEntity(BlockPos p) {
        return getChunk(p.getX() >> 4, p.getZ() >> 4).getBlockEntities().get(p);
    }

    /** y above the top block of the column that counts for this heightmap, from the stored blocks. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        LevelChunk c = getChunk(x >> 4, z >> 4);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--)
            if (type.counts(c.getBlockState(p.set(x, y, z)))) return y + 1;
        return getMinBuildHeight();
    }

    public boolean setChunkForced(int cx, int cz, boolean add) {
        return add ? forced.add(ChunkPos.asLong(cx, cz)) : forced.remove(ChunkPos.asLong(cx, cz));
    }

    public Set<Long> getForcedChunks() { return forced; }

    public void setDefaultSpawnPos(BlockPos pos, float angle) { spawn = pos; }
    public BlockPos getSharedSpawnPos() { return spawn; }

    public boolean addFreshEntity(Entity e) {
        if (!entities.contains(e)) entities.add(e);
        return true;
    }

    public void addFreshEntityWithPassengers(Entity e) {
        addFreshEntity(e);
        for (Entity p : e.getPassengers()) addFreshEntityWithPassengers(p);
    }

    /** Host side: takes an entity out of this level. */
    public void removeEntity(Entity e) { entities.remove(e); }

    public Iterable<Entity> getAllEntities() { return List.copyOf(entities); }

    public Entity getEntity(UUID id) {
        for (Entity e : entities) if (e.getUUID().equals(id)) return e;
        return null;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities)
            if (e != except && box.contains(e.getX(), e.getY(), e.getZ()) && filter.test(e)) out.add(e);
        return out;
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    public Player getNearestPlayer(double x, double y, double z, double distance, boolean creativeOnly) {
        Player best = null;
        double bd = distance < 0 ? Double.MAX_VALUE : distance * distance;
        for (ServerPlayer p : players()) {
            double d = (p.getX() - x) * (p.getX() - x) + (p.getY() - y) * (p.getY() - y) + (p.getZ() - z) * (p.getZ() - z);
            // With creativeOnly set this keeps only instabuild players; the host then leaves out
            // creative and spectator players, and it always leaves out spectators.
            if (d < bd && (!creativeOnly || p.getAbilities().instabuild)) { bd = d; best = p; }
        }
        return best;
    }

    /**
     * A fixed difficulty here; the host derives it from the world difficulty, the time of day and
     * the chunk's inhabited time.
     */
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) { return new DifficultyInstance(1f); }

    /** Particles are not shown here. */
    public int sendParticles(ParticleTypes.ParticleOptions type, double x, double y, double z, int count,
                             double dx, double dy, double dz, double speed) {
        // Returns count here, while the host returns how many players the particles were sent to.
        return count;
    }
}
