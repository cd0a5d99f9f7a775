package com.zentazo;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/** Guarda y restaura portales del Nether al renovar un chunk que los contenga, para que los
 *  portales hechos por el jugador sobrevivan. */
public final class PortalKeeper {
    private PortalKeeper() {}

    /** Escanea los portales del chunk (cx, cz): por cada uno guarda
     *  [eje, planoCoord, minU, maxU, minY, maxY] donde eje 0 = X, 1 = Z. */
    static List<int[]> scan(LevelChunk c, int cx, int cz, int minY, int maxY) {
        // maxY is exclusive. The flood fill never leaves this chunk's 16×16 columns, so a portal
        // crossing a chunk border is recorded only for the part inside this chunk.
        List<int[]> out = new ArrayList<>();
        Set<Long> seen = new HashSet<>();
        int ox = cx * 16, oz = cz * 16;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = minY; y < maxY; y++) {
            for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) {
                BlockState s = c.getBlockState(p.set(ox + x, y, oz + z));
                if (!s.is(Blocks.NETHER_PORTAL)) continue;
                // Positions already reached by an earlier flood fill are skipped, so each portal
                // is recorded only once.
                long key = p.asLong();
                if (seen.contains(key)) continue;
                boolean axisX = s.getValue(NetherPortalBlock.AXIS) == Direction.Axis.X;
                // plane is the coordinate that stays fixed across the portal: Z for X-axis
                // portals, X for Z-axis portals. u runs along the other horizontal axis.
                int plane = axisX ? p.getZ() : p.getX();
                int minU = Integer.MAX_VALUE, maxU = Integer.MIN_VALUE;
                int mnY = Integer.MAX_VALUE, mxY = Integer.MIN_VALUE;
                ArrayDeque<BlockPos> q = new ArrayDeque<>();
                q.add(p.immutable()); seen.add(key);
                while (!q.isEmpty()) {
                    BlockPos b = q.poll();
                    int u = axisX ? b.getX() : b.getZ();
                    minU = Math.min(minU, u); maxU = Math.max(maxU, u);
                    mnY = Math.min(mnY, b.getY()); mxY = Math.max(mxY, b.getY());
                    BlockPos[] ns = axisX
                            ? new BlockPos[]{b.east(), b.west(), b.above(), b.below()}
                            : new BlockPos[]{b.south(), b.north(), b.above(), b.below()};
                    for (BlockPos n : ns) {
                        if (n.getX() < ox || n.getX() > ox + 15 || n.getZ() < oz || n.getZ() > oz + 15
                                || n.getY() < minY || n.getY() >= maxY) continue;
                        if (seen.contains(n.asLong())) continue;
                        // Neighbours are matched only by block type. The axis of the first block
                        // found is used for the whole portal.
                        if (c.getBlockState(n).is(Blocks.NETHER_PORTAL)) { seen.add(n.asLong()); q.add(n); }
                    }
                }
                out.add(new int[]{axisX ? 0 : 1, plane, minU, maxU, mnY, mxY});
            }
        }
        return out;
    }

    /** Reconstruye cada portal guardado: despeja su entorno, pone suelo sólido bajo la base,
     *  un marco de obsidiana y rellena el interior con NETHER_PORTAL. */
    static void restore(ServerLevel level, List<int[]> saved) {
        // The flags leave out neighbour and shape updates, so portal blocks are not removed while
        // their frame is still incomplete.
        final int flags = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockState stone = Blocks.STONE.defaultBlockState();
        BlockState obsidian = Blocks.OBSIDIAN.defaultBlockState();
        for (int[] r : saved) {
            boolean axisX = r[0] == 0;
            int plane = r[1], u0 = r[2], u1 = r[3], y0 = r[4], y1 = r[5];
            BlockState portal = Blocks.NETHER_PORTAL.defaultBlockState().setValue(NetherPortalBlock.AXIS,
                    axisX ? Direction.Axis.X : Direction.Axis.Z);
            // Libera el sitio (quita cualquier bloque que no sea aire).
            for (int u = u0 - 2; u <= u1 + 2; u++) for (int y = y0; y <= y1 + 2; y++)
                for (int w = plane - 2; w <= plane + 2; w++) {
                    BlockPos pos = axisX ? new BlockPos(u, y, w) : new BlockPos(w, y, u);
                    if (!level.getBlockState(pos).isAir()) level.setBlock(pos, air, flags);
                }
            // Suelo sólido bajo la base donde haya aire o fluido.
            for (int u = u0 - 1; u <= u1 + 1; u++) for (int w = plane - 2; w <= plane + 2; w++) {
                // The frame's bottom row occupies the portal plane, so only the four parallel
                // lines beside it get stone.
                if (w == plane) continue;
                BlockPos pos = axisX ? new BlockPos(u, y0 - 1, w) : new BlockPos(w, y0 - 1, u);
                BlockState s = level.getBlockState(pos);
                if (s.isAir() || !s.getFluidState().isEmpty()) level.setBlock(pos, stone, flags);
            }
            // Marco de obsidiana.
            for (int u = u0 - 1; u <= u1 + 1; u++) for (int y = y0 - 1; y <= y1 + 1; y++) {
                if (u == u0 - 1 || u == u1 + 1 || y == y0 - 1 || y == y1 + 1)
                    level.setBlock(axisX ? new BlockPos(u, y, plane) : new BlockPos(plane, y, u), obsidian, flags);
            }
            // El portal entero (el interior ya es aire por la limpieza de arriba).
            for (int u = u0; u <= u1; u++) for (int y = y0; y <= y1; y++)
                level.setBlock(axisX ? new BlockPos(u, y, plane) : new BlockPos(plane, y, u), portal, flags);
        }
    }
}
