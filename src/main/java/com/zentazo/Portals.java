/*
 * Creates portals from realms to copies of structures. A chance roll or a direct call picks a
 * theme for the realm and prepares one copy job. tick advances that job one source chunk per call.
 * When the job's queue empties, it builds a return gate beside the copy and a main gate on a
 * random chunk of the realm, storing both as comma-separated strings in Cycle.state. On every
 * second tick call those strings are parsed back, and entities standing in each gate's frame are
 * sent through changeDimension to the other side. The static job field allows only one copy at a
 * time across all realms, and cooldown stops an entity that has just travelled from being taken
 * again at once.
 */
package com.zentazo;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Interaction;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EndPortalFrameBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Portales hacia copias de estructuras vanilla. Se copia una estructura
 * desde su dimensión de origen a la dimensión del sitio y se enlaza con un
 * gate en el reino y otro de vuelta junto a la copia.
 */
public final class Portals {
    private Portals() {}

    /**
     * Shared by the chance roll, the theme pick, the structure search origins and the gate spot
     * picks.
     */
    static final Random RNG = new Random();
    /**
     * Remaining tick calls, per entity UUID, before any gate will take that entity again. teleport
     * sets it to 80, tick lowers each entry by one per call, and an entry is dropped once it
     * reaches 0 or less.
     */
    static final Map<UUID, Integer> cooldown = new HashMap<>();
    /**
     * Raised once per tick call; gates are scanned only when it becomes even, so on every second
     * call.
     */
    static int counter = 0;
    /**
     * The one copy in progress, or null. spawn refuses to start another while it is set, and tick
     * clears it when step reports done or throws.
     */
    static SiteJob job = null;

    public static void maybeSpawn(MinecraftServer server, RealmType realm) {
        int chance = Cycle.state.portalChance;
        // The chance is a percentage. With chance 25, nextInt(100) gives 0..99 and only 0..24
        // pass, so 25 of 100 values. A value of 0 or less never spawns and 100 or more always
        // tries.
        if (chance <= 0 || RNG.nextInt(100) >= chance) return;
        try { spawn(server, realm); }
        catch (Exception e) {
            ZentaZo.LOGGER.error("[ZentaZo] Fallo al preparar el portal", e);
        }
    }

    /** Lanza un portal para el reino. Solo puede existir uno por reino y solo si
     *  el reino está activo. */
    public static boolean spawn(MinecraftServer server, RealmType realm) {
        if (!Cycle.isActive(realm)) return false;
        // An empty portal string means the realm has no recorded gate. Checking job as well means
        // a realm cannot start a copy while another realm's copy is still running.
        if (!Cycle.state.realm(realm).portal.isEmpty() || job != null) return false;
        List<PortalTheme> themes = new ArrayList<>();
        for (PortalTheme t : PortalTheme.values()) if (t.realm == realm) themes.add(t);
        if (themes.isEmpty()) return false;
        // The choice is uniform among the themes whose realm matches.
        PortalTheme theme = themes.get(RNG.nextInt(themes.size()));
        job = SiteJob.create(server, realm, theme);
        if (job == null)
            ZentaZo.LOGGER.warn("[ZentaZo] No se pudo preparar una estructura '{}'", theme.id);
        return job != null;
    }

    /**
     * Job de copia: encuentra la estructura, define su caja rectangular, y
     * copia pedazo por pedazo al sitio, un chunk por server tick.
     */
    static final class SiteJob {
        final RealmType realm;
        final PortalTheme theme;
        final ServerLevel src, site;
        /**
         * Inclusive copy box in source coordinates. dx and dz are added to X and Z when writing
         * into site, while Y is written unchanged.
         */
        final int minX, maxX, minY, maxY, minZ, maxZ, dx, dz;
        final BoundingBox bb;
        /**
         * Queue of {chunkX, chunkZ} pairs in source chunk coordinates, consumed by step.
         */
        final ArrayDeque<int[]> chunks = new ArrayDeque<>();
        /**
         * Chest position set by strongholdFrames, so that chooseReturnSpot keeps the gate away
         * from it.
         */
        BlockPos avoid = null;

        SiteJob(RealmType realm, PortalTheme theme, ServerLevel src, ServerLevel site, BoundingBox bb,
                 int minX, int maxX, int minY, int maxY, int minZ, int maxZ, int dx, int dz) {
            this.realm = realm; this.theme = theme; this.src = src; this.site = site;
            this.bb = bb; this.minX = minX; this.maxX = maxX; this.minY = minY; this.maxY = maxY;
            this.minZ = minZ; this.maxZ = maxZ; this.dx = dx; this.dz = dz;
            // The >> 4 shift floors to the chunk index even for negatives: minX -20 gives -2 and
            // maxX 40 gives 2, so five chunk columns on that axis are queued.
            for (int cx = minX >> 4; cx <= maxX >> 4; cx++)
                for (int cz = minZ >> 4; cz <= maxZ >> 4; cz++)
                    chunks.add(new int[]{cx, cz});
        }

        /**
         * Returns null when either level is missing, no listed structure id resolves, the search
         * finds nothing, or the found chunk holds no valid start. Only a successful run bumps the
         * theme's site count.
         */
        static SiteJob create(MinecraftServer server, RealmType realm, PortalTheme theme) {
            ServerLevel src = server.getLevel(theme.sourceKey());
            ServerLevel site = server.getLevel(theme.siteKey());
            if (src == null || site == null) return null;
            Registry<Structure> reg =
                    server.registryAccess().registryOrThrow(Registries.STRUCTURE);
            List<Holder<Structure>> holders = new ArrayList<>();
            for (String sid : theme.structures) {
                reg.getHolder(ResourceKey.create(Registries.STRUCTURE,
                                ResourceLocation.parse(sid)))
                        .ifPresent(holders::add);
            }
            if (holders.isEmpty()) return null;
            // Prueba hasta 3 orígenes al azar; gana el primer hallazgo.
            BlockPos best = null;
            // Each try searches from a new random origin within theme.searchRadius, and the loop
            // stops at the first hit.
            for (int i = 0; i < 3 && best == null; i++) {
                // Origin X and Z are drawn from -30000 inclusive to 30000 exclusive. Y is fixed at
                // 0.
                BlockPos o = new BlockPos(RNG.nextInt(-30000, 30000), 0, RNG.nextInt(-30000, 30000));
                Pair<BlockPos, Holder<Structure>> np = src.getChunkSource().getGenerator()
                        .findNearestMapStructure(src, HolderSet.direct(holders), o, theme.searchRadius, false);
                if (np != null) best = np.getFirst();
            }
            if (best == null) return null;

            // The search result lies in the structure's start chunk, so that chunk is loaded to
            // read the start.
            LevelChunk centerChunk = src.getChunk(best.getX() >> 4, best.getZ() >> 4);
            StructureStart start = null;
            for (Holder<Structure> h : holders) {
                StructureStart s = centerChunk.getStartForStructure(h.value());
                // The first valid start among the holders, in theme order, is taken.
                if (s != null && s.isValid()) { start = s; break; }
            }
            if (start == null) return null;
            // Caja de la estructura más un margen de M bloques.
            BoundingBox bb = start.getBoundingBox();
            int M = 4;
            int minX = bb.minX() - M, maxX = bb.maxX() + M;
            int minZ = bb.minZ() - M, maxZ = bb.maxZ() + M;
            // The max build height is exclusive, so one is subtracted to get the last usable Y.
            int sMin = src.getMinBuildHeight(), sMax = src.getMaxBuildHeight() - 1;
            int minY, maxY;
            if (theme.surface) {
                // For example, bb Y 60..80 gives a copy range of 54..84, clamped to the build
                // limits.
                minY = Math.max(sMin, bb.minY() - 6);
                maxY = Math.min(sMax, bb.maxY() + 4);
                // chooseReturnSpot places this gate at bb.maxX + 10, and buildGate clears up to
                // four blocks further. That reaches bb.maxX + 14, which is inside maxX = bb.maxX +
                // 16, so the terrain the gate stands on is copied too.
                maxX += 12; // espacio para el gate de vuelta junto a la estructura
            } else if (theme.realm == RealmType.END) {
                // Más margen por debajo de la estructura.
                minY = Math.max(sMin, bb.minY() - 20);
                maxY = Math.min(sMax, bb.maxY() + 4);
            } else {
                minY = Math.max(sMin, bb.minY() - 3);
                maxY = Math.min(sMax, bb.maxY() + 3);
            }
            // Cada estructura en su propio pedacito del sitio.
            int count = Cycle.state.siteCounts.merge(theme.id, 1, Integer::sum);
            int dx = count * 1024 - minX;
            int dz = -minZ;
            return new SiteJob(realm, theme, src, site, bb, minX, maxX, minY, maxY, minZ, maxZ, dx, dz);
        }

        /** Un pedazo por server tick. Devuelve true cuando ya terminó (recién
         *  entonces publica el portal). */
        boolean step(MinecraftServer server) {
            // Each call copies one chunk. The call after the queue empties runs finish, so a job
            // of N chunks needs N + 1 calls.
            int[] c = chunks.poll();
            if (c != null) { copyChunk(c[0], c[1]); return false; }
            finish(server);
            return true;
        }

        void copyChunk(int cx, int cz) {
            LevelChunk sch = src.getChunk(cx, cz);
            // The column range is clamped to both the copy box and this chunk's 16 columns.
            int x0 = Math.max(minX, cx * 16), x1 = Math.min(maxX, cx * 16 + 15);
            int z0 = Math.max(minZ, cz * 16), z1 = Math.min(maxZ, cz * 16 + 15);
            // No neighbour-update flag is included, so placed blocks do not react to or notify
            // their neighbours while the copy is incomplete.
            int flags = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE | Block.UPDATE_SUPPRESS_DROPS;
            BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(), q = new BlockPos.MutableBlockPos();
            for (int y = minY; y <= maxY; y++)
                for (int x = x0; x <= x1; x++)
                    for (int z = z0; z <= z1; z++) {
                        BlockState s = sch.getBlockState(p.set(x, y, z));
                        // Air is skipped, so whatever already occupies the site at those positions
                        // stays.
                        if (s.isAir()) continue;
                        site.setBlock(q.set(x + dx, y, z + dz), s, flags);
                    }
            // Block entities: cofres (con su contenido), spawners, señales...
            RegistryAccess ra = site.registryAccess();
            for (Map.Entry<BlockPos, BlockEntity> e : sch.getBlockEntities().entrySet()) {
                BlockPos bp = e.getKey();
                // Block entities are filtered to the same clamped column range and Y range as the
                // blocks.
                if (bp.getX() < x0 || bp.getX() > x1 || bp.getZ() < z0 || bp.getZ() > z1
                        || bp.getY() < minY || bp.getY() > maxY) continue;
                BlockEntity target = site.getBlockEntity(
                        new BlockPos(bp.getX() + dx, bp.getY(), bp.getZ() + dz));
                // A target exists only if the block placed at the offset position created a block
                // entity. Its data is then overwritten with the source's saved tag.
                if (target == null) continue;
                try {
                    CompoundTag tag = e.getValue().saveWithFullMetadata(ra);
                    target.loadWithComponents(tag, ra);
                    target.setChanged();
                } catch (Exception ex) {
                    ZentaZo.LOGGER.warn("[ZentaZo] Block entity no copiado: {}", ex.toString());
                }
            }

            AABB area = new AABB(x0, minY, z0, x1 + 1, maxY + 1, z1 + 1);
            // Players are excluded, so they are never cloned or discarded by the copy.
            for (Entity e : src.getEntities((Entity) null, area, en -> !(en instanceof ServerPlayer)))
                copyEntity(e);
        }

        void copyEntity(Entity e) {
            if (e instanceof Projectile || e instanceof Display
                    || e instanceof Interaction || e instanceof Marker) return;
            CompoundTag tag = new CompoundTag();
            // A rider is not saved by itself. It is rebuilt by loadEntityRecursive from its
            // mount's tag.
            if (!e.save(tag)) return; // los pasajeros viajan con su montura
            // Without the UUID the loader assigns a new one, so the copy cannot clash with the
            // original, which stays in the world until it is discarded below.
            tag.remove("UUID");
            // Position is shifted by the same dx and dz as the blocks, with Y unchanged.
            ListTag pos = tag.getList("Pos", 6);
            ListTag np = new ListTag();
            np.add(DoubleTag.valueOf(pos.getDouble(0) + dx));
            np.add(DoubleTag.valueOf(pos.getDouble(1)));
            np.add(DoubleTag.valueOf(pos.getDouble(2) + dz));
            tag.put("Pos", np);
            // Hanging entities keep their attached block in TileX/TileZ, which must move with
            // them. Only TileX is tested, and TileZ is assumed to be present alongside it.
            if (tag.contains("TileX")) {
                tag.putInt("TileX", tag.getInt("TileX") + dx);
                tag.putInt("TileZ", tag.getInt("TileZ") + dz);
            }
            // The callback returns each loaded entity unchanged, including riders.
            Entity copy = EntityType.loadEntityRecursive(tag, site, en -> en);
            if (copy != null) {
                site.addFreshEntityWithPassengers(copy);
                // Entities are moved rather than duplicated. The original, with the riders that
                // travelled in its copy, is discarded only when the copy loaded.
                e.getPassengersAndSelf().forEach(Entity::discard); // la original se descarta
            }
        }

        void finish(MinecraftServer server) {
            // This runs before the return spot is chosen so that avoid is already set.
            if (theme == PortalTheme.STRONGHOLD) strongholdFrames();
            int[] rs = chooseReturnSpot();
            buildGate(site, rs[0], rs[1], rs[2]);
            // The return-gate record is "themeId,x,y,z", read back by tick with themeId at index
            // 0.
            String rg = theme.id + "," + rs[0] + "," + rs[1] + "," + rs[2];
            Cycle.state.returnGates.add(rg);

            ServerLevel play = server.getLevel(realm.levelKey);
            BlockPos spot = chooseSpot(play, realm);
            if (spot == null) {
                ZentaZo.LOGGER.warn("[ZentaZo] No hay sitio para el portal en {}", realm.id);
                // The return gate stays recorded and saved, but the realm's portal string stays
                // empty, so a later spawn may prepare a new copy.
                Cycle.state.save(Cycle.file);
                return;
            }
            int ex = spot.getX(), ey = spot.getY(), ez = spot.getZ();
            buildGate(play, ex, ey, ez);
            // The record is "gateX,gateY,gateZ,themeId,returnX,returnY,returnZ". tick reads the
            // theme at index 3 and the exit position from indexes 4 to 6.
            String rec = ex + "," + ey + "," + ez + "," + theme.id + "," + rs[0] + "," + rs[1] + "," + rs[2];
            Cycle.state.realm(realm).portal = rec;
            Cycle.state.save(Cycle.file);
            ZentaZo.LOGGER.info("[ZentaZo] Portal en {} ({}) hacia '{}'", spot, realm.id, theme.id);
            play.globalLevelEvent(1028, spot, 0); // evento de nivel global
        }

        /** Sustituye los marcos del End copiados por ladrillos y deja en su
         *  centro un cofre con los marcos y los ojos que tenían. */
        void strongholdFrames() {
            int flags = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE | Block.UPDATE_SUPPRESS_DROPS;
            List<BlockPos> frames = new ArrayList<>();
            int eyes = 0;
            BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
            // Only the structure's own box, shifted into the site, is scanned on X and Z, without
            // the margin. The full copied Y range is scanned.
            for (int y = minY; y <= maxY; y++)
                for (int x = bb.minX() + dx; x <= bb.maxX() + dx; x++)
                    for (int z = bb.minZ() + dz; z <= bb.maxZ() + dz; z++) {
                        BlockState s = site.getBlockState(p.set(x, y, z));
                        if (s.is(Blocks.END_PORTAL_FRAME)) {
                            frames.add(p.immutable());
                            if (s.getValue(EndPortalFrameBlock.HAS_EYE)) eyes++;
                        }
                    }
            if (frames.isEmpty()) {
                ZentaZo.LOGGER.warn("[ZentaZo] No se encontraron marcos del End en la fortaleza copiada.");
                return;
            }
            long sx = 0, sz = 0;
            for (BlockPos f : frames) { sx += f.getX(); sz += f.getZ(); }
            // The chest goes at the rounded mean of the frame positions. Frames at X 100, 101 and
            // 102 give 101.
            int cx = (int) Math.round((double) sx / frames.size());
            int cz = (int) Math.round((double) sz / frames.size());
            // The chest's Y is taken from the first frame found, and bricks are placed under it so
            // it has a floor.
            int fy = frames.get(0).getY();
            BlockState bricks = Blocks.STONE_BRICKS.defaultBlockState();
            for (BlockPos f : frames) site.setBlock(f, bricks, flags);
            BlockPos chest = new BlockPos(cx, fy, cz);
            site.setBlock(chest.below(), bricks, flags);
            site.setBlock(chest, Blocks.CHEST.defaultBlockState(), flags);
            if (site.getBlockEntity(chest) instanceof ChestBlockEntity ch) {
                // Slot 0 holds one frame item per replaced frame. Slot 1 holds the count of frames
                // that had an eye, and stays empty when there were none.
                ch.setItem(0, new ItemStack(Items.END_PORTAL_FRAME, frames.size()));
                if (eyes > 0) ch.setItem(1, new ItemStack(Items.ENDER_EYE, eyes));
                ch.setChanged();
            }
            avoid = chest;
            ZentaZo.LOGGER.info("[ZentaZo] Cofre con {} marcos del End en {}", frames.size(), chest);
        }

        /** Posición del gate de vuelta dentro del sitio: sobre suelo sólido,
         *  con aire de 2 bloques, cerca del centro y lejos del cofre. */
        int[] chooseReturnSpot() {
            // Centre of the structure box in site X and Z. The centre Y computed below is shared
            // by source and site, since Y is not offset.
            int cx = (bb.minX() + bb.maxX()) / 2 + dx;
            int cz = (bb.minZ() + bb.maxZ()) / 2 + dz;
            if (theme.surface) { // junto al borde de la estructura
                int gx = bb.maxX() + 10 + dx;
                // For surface themes, the gate stands on the heightmap Y at gx, on the box's
                // centre Z line.
                int y = site.getHeight(Heightmap.Types.MOTION_BLOCKING, gx, cz);
                return new int[]{gx, y, cz};
            }
            // Interior: el hueco válido más cercano al centro.
            int cy = (bb.minY() + bb.maxY()) / 2;
            BlockPos best = null; double bestD = Double.MAX_VALUE;
            BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
            for (int x = bb.minX(); x <= bb.maxX(); x++)
                for (int z = bb.minZ(); z <= bb.maxZ(); z++)
                    for (int y = Math.max(minY + 1, bb.minY() + 1);
                         y < Math.min(maxY - 2, bb.maxY() - 1); y++) {
                        int sx = x + dx, sz = z + dz;
                        // Positions within 7 blocks horizontally and 4 vertically of the chest are
                        // skipped.
                        if (avoid != null && (Math.abs(sx - avoid.getX()) < 8
                                && Math.abs(sz - avoid.getZ()) < 8 && Math.abs(y - avoid.getY()) < 5)) continue;
                        double d = (double) (sx - cx) * (sx - cx) + (double) (sz - cz) * (sz - cz)
                                + (double) (y - cy) * (y - cy);
                        // Squared distance to the centre is checked before any block lookup, so
                        // blocks are read only for spots that would beat the current best.
                        if (d >= bestD) continue;
                        if (site.getBlockState(p.set(sx, y, sz)).isAir()
                                && site.getBlockState(p.set(sx, y + 1, sz)).isAir()) {
                            BlockState floor = site.getBlockState(p.set(sx, y - 1, sz));
                            // A spot needs two air blocks stacked, on a floor that is neither air
                            // nor fluid.
                            if (!floor.isAir() && floor.getFluidState().isEmpty()) { best = new BlockPos(sx, y, sz); bestD = d; }
                        }
                    }
            // If no spot qualifies, the gate goes at the box centre, and buildGate clears and
            // floors it anyway.
            return best != null ? new int[]{best.getX(), best.getY(), best.getZ()}
                                : new int[]{cx, cy, cz};
        }
    }

    /** Origen del gate: cerca del centro de un chunk al azar del reino,
     *  sobre terreno seguro. */
    static BlockPos chooseSpot(ServerLevel play, RealmType realm) {
        List<Long> cand = new ArrayList<>(Cycle.state.realm(realm).chunks.keySet());
        for (int tries = 0; tries < 30; tries++) {
            // Keys come from the realm's chunks map and are decoded with ChunkPos. X and Z each
            // land 5 to 9 blocks into the chunk.
            long k = cand.get(RNG.nextInt(cand.size()));
            int bx = ChunkPos.getX(k) * 16 + 5 + RNG.nextInt(5);
            int bz = ChunkPos.getZ(k) * 16 + 5 + RNG.nextInt(5);
            int baseY = play.getMinBuildHeight();
            boolean ok = true;
            // Las cuatro columnas del gate deben apoyar sobre piso sólido, sin fluidos.
            for (int u = 0; u < 4; u++) {
                int y = Cycle.floorY(play, bx + u, bz);
                // The gate sits at the highest of the four columns' floor values, so a frame never
                // cuts into higher ground. Up to 30 tries are made, and the result is null if all
                // fail.
                baseY = Math.max(baseY, y);
                // A column fails if its floor is at or near the bottom of the world, or if the
                // block below it holds fluid.
                if (y <= play.getMinBuildHeight() + 1
                        || !play.getBlockState(new BlockPos(bx + u, y - 1, bz)).getFluidState().isEmpty()) {
                    ok = false;
                }
            }
            if (ok) return new BlockPos(bx, baseY, bz);
        }
        return null;
    }

    /** Construye el gate: limpia su caja, pone piso y el marco de obsidiana llorosa. */
    static void buildGate(ServerLevel level, int bx, int by, int bz) {
        int flags = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE | Block.UPDATE_SUPPRESS_DROPS;
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockState obs = Blocks.CRYING_OBSIDIAN.defaultBlockState();
        BlockState base = Blocks.STONE.defaultBlockState();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // limpia la caja del gate
        for (int u = -1; u <= 4; u++)
            for (int v = 0; v <= 3; v++)
                for (int w = -2; w <= 3; w++) {
                    p.set(bx + u, by + v, bz + w);
                    if (!level.getBlockState(p).isAir()) level.setBlock(p, air, flags);
                }
        // plataforma sólida donde hay aire o fluido
        for (int u = -1; u <= 4; u++)
            for (int w = -2; w <= 3; w++) {
                p.set(bx + u, by - 1, bz + w);
                BlockState s = level.getBlockState(p);
                if (s.isAir() || !s.getFluidState().isEmpty()) level.setBlock(p, base, flags);
            }
        // Obsidian rows are placed one below and three above the origin across X offsets 0 to 3.
        // Those below replace platform blocks.
        for (int u = 0; u <= 3; u++) {
            level.setBlock(new BlockPos(bx + u, by - 1, bz), obs, flags);
            level.setBlock(new BlockPos(bx + u, by + 3, bz), obs, flags);
        }
        for (int v = 0; v <= 2; v++) {
            level.setBlock(new BlockPos(bx, by + v, bz), obs, flags);
            level.setBlock(new BlockPos(bx + 3, by + v, bz), obs, flags);
        }
        BlockState portal = ModBlocks.BLACK_PORTAL.get().defaultBlockState();
        // The opening is 2 wide and 3 tall, at X offsets 1 and 2, matching the area scanned by
        // handleGate.
        for (int u = 1; u <= 2; u++)
            for (int v = 0; v <= 2; v++)
                level.setBlock(new BlockPos(bx + u, by + v, bz), portal, flags);
    }

    public static void tick(MinecraftServer server) {
        // Cooldowns count down on every call, including the ones that skip gate scanning.
        cooldown.replaceAll((u, t) -> t - 1);
        cooldown.values().removeIf(t -> t <= 0);
        if (job != null) {
            // Any exception drops the job, so a broken copy never retries forever.
            try { if (job.step(server)) job = null; }
            catch (Exception e) {
                ZentaZo.LOGGER.error("[ZentaZo] Fallo copiando la estructura", e);
                job = null;
            }
        }
        if (++counter % 2 != 0) return;
        CycleState cs = Cycle.state;
        for (RealmType realm : RealmType.values()) {
            if (!Cycle.isActive(realm)) continue; // sus portales duermen con el reino
            String pr = cs.realm(realm).portal;
            if (!pr.isEmpty()) {
                // A malformed record throws while parsing and is silently skipped by the catch
                // below.
                String[] a = pr.split(",");
                try {
                    PortalTheme th = PortalTheme.byId(a[3]);
                    ServerLevel site = th == null ? null : server.getLevel(th.siteKey());
                    if (site != null) {
                        // The exit is X + 2.0 and Z + 2.5 from the return gate origin. That places
                        // arrivals between the opening's two columns, two blocks in front of the
                        // frame, on the gate platform and outside the scanned area of Z bz - 0.2
                        // to bz + 1.2.
                        Vec3 exit = new Vec3(Integer.parseInt(a[4]) + 2.0,
                                Integer.parseInt(a[5]), Integer.parseInt(a[6]) + 2.5);
                        handleGate(server.getLevel(realm.levelKey), Integer.parseInt(a[0]),
                                Integer.parseInt(a[1]), Integer.parseInt(a[2]), site, exit);
                    }
                } catch (RuntimeException ignored) {}
            }
        }
        // Iterates a snapshot, so the stored list may change during the loop without breaking
        // iteration.
        for (String rg : new ArrayList<>(cs.returnGates)) {
            String[] a = rg.split(",");
            try {
                PortalTheme th = PortalTheme.byId(a[0]);
                ServerLevel site = th == null ? null : server.getLevel(th.siteKey());
                if (site == null || !Cycle.isActive(th.realm)) continue; // gates viven/mueren con el reino
                ServerLevel home = server.getLevel(th.realm.levelKey);
                // Entities leaving a return gate go to the position that Cycle.findSurface gives
                // for the realm's home chunk coordinates.
                handleGate(site, Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]),
                        home, Cycle.findSurface(home, th.realm.homeCx, th.realm.homeCz));
            } catch (RuntimeException ignored) {}
        }
    }

    static void handleGate(ServerLevel from, int bx, int by, int bz, ServerLevel to, Vec3 dest) {
        if (from == null || to == null) return;
        // The scan box covers the two-wide, three-tall opening and 0.2 blocks on each side of the
        // frame plane.
        AABB area = new AABB(bx + 1, by, bz - 0.2, bx + 3, by + 3, bz + 1.2);
        List<Entity> ents = from.getEntities((Entity) null, area, e -> e.isAlive() && !e.isPassenger()
                && !cooldown.containsKey(e.getUUID()) && !(e instanceof Display)
                && !(e instanceof Interaction) && !(e instanceof Marker)
                // los amarrados por jugador se van con el jugador (abajo), no por su cuenta
                && !(e instanceof Mob m && m.getLeashHolder() instanceof ServerPlayer));
        for (Entity e : ents) {
            // el amarre viaja con el jugador y sigue al otro lado
            List<Mob> leashed = new ArrayList<>();
            // Mobs leashed to a player, within 12 blocks of the player's box, are collected before
            // the player moves.
            if (e instanceof ServerPlayer sp)
                leashed.addAll(from.getEntitiesOfClass(Mob.class,
                        sp.getBoundingBox().inflate(12), m -> m.getLeashHolder() == sp));
            Entity moved = teleport(e, to, dest);
            // If the player fails to move, its leashed mobs stay behind.
            if (moved == null) continue;
            for (Mob m : leashed) {
                Entity mm = teleport(m, to, dest);
                // The leash is reattached to the entity returned by changeDimension, the one now
                // in the target level.
                if (mm instanceof Mob mob) mob.setLeashedTo(moved, true);
            }
        }
    }

    static Entity teleport(Entity e, ServerLevel to, Vec3 dest) {
        // The cooldown is keyed by the UUID held before the transition. Rotation is fixed to yaw
        // 180 and pitch 0, and velocity is zeroed.
        cooldown.put(e.getUUID(), 80);
        // changeDimension devuelve la entidad ya en el otro nivel (o null).
        DimensionTransition tr = new DimensionTransition(
                to, dest, Vec3.ZERO, 180F, 0F, DimensionTransition.DO_NOTHING);
        return e.changeDimension(tr);
    }
}
