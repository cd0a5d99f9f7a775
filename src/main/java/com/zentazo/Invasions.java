/*
 * Runs one invasion event at a time in the overworld, advanced by tick. A start method picks a
 * 2×2-chunk area that areaFree accepts, and begin computes a cobblestone path from the camp centre
 * toward the nearest renewable chunk, forces the chunks involved, builds the camp and saves its
 * coordinates in Cycle.state.invasion. tick acts once every 20 calls and moves through four
 * phases: laying the path, fighting a wave, pausing, and a reward countdown. cleanup, reached
 * after that countdown or through abort, discards tracked mobs, empties leftover chests, clears
 * blocks, releases forced chunks and clears the saved string. onStart repeats the block and chunk
 * cleanup for a camp saved by an earlier session.
 */
package com.zentazo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.Vec3;

/**
 * Eventos de invasión: un campamento en un área vacía de 2×2 chunks abre un camino de piedra temporal
 * hacia el reino y oleadas de enemigos lo siguen. Al vencerlas, la recompensa queda en cofres junto al
 * último enemigo; al agotarse el tiempo, el evento se cancela y el campamento desaparece.
 */
public final class Invasions {

    private Invasions() {}

    /**
     * Shared source for every random pick here: site, theme, level, mob type, spawn point, emerald
     * count and loot seed.
     */
    static final Random RNG = new Random();
    /**
     * Height of the path and camp floor: isEmptyChunk tolerates stone only at this y, mobs spawn
     * one block above it, and clearRegion clears from it upward.
     */
    static final int BASE_Y = 64;
    /**
     * Update flags passed to setBlock when laying the path, clearing blocks and removing chests;
     * chest placement passes 3 instead.
     */
    static final int FLAGS = 50;

    /**
     * State of the running event; cur holds at most one instance, and every tick step reads and
     * updates it.
     */
    static final class Active {
        InvasionTheme theme;
        int level;
        int waves;
        int ax, az;      // chunk noroeste del campamento
        /**
         * Equal to ax * 16 and az * 16, so the camp spans 32×32 blocks and its centre is (ox + 16,
         * oz + 16).
         */
        int ox, oz;      // esquina noroeste del campamento
        int tx, tz;      // objetivo (columna) en el reino
        /**
         * Ordered from the camp centre outward toward (tx, tz), all at BASE_Y; tickPath walks it
         * through pathIdx.
         */
        List<BlockPos> path = new ArrayList<>();
        /**
         * Holds at most 20 path positions, plus one fallback point when none qualify.
         */
        List<BlockPos> spawnPoints = new ArrayList<>();
        int pathIdx = 0;
        int phase = 0;   // 0 crear camino, 1 oleada, 2 pausa, 3 recompensa
        int wave = 0;
        /**
         * Seconds left in phase 2, counted down once per tick step.
         */
        int pause = 0;
        /**
         * Seconds left in phase 3 before cleanup, taken from the config at victory.
         */
        int clear = 0;
        /**
         * Number of 20-call tick steps since begin, compared against the timeout in minutes × 60.
         */
        int elapsed = 0;
        /**
         * Size of the wave when it spawned, including passengers and bosses; the denominator of
         * the bar progress, kept at least 1.
         */
        int waveTotal = 1;
        /**
         * UUIDs of the current wave only, since spawnWave clears it, so cleanup discards just that
         * wave's mobs.
         */
        final List<UUID> mobs = new ArrayList<>();
        /**
         * Last position of a living mob above y 60; spawnChests places rewards around it.
         */
        BlockPos lastPos;
        final List<BlockPos> chests = new ArrayList<>();
        /**
         * Chunk keys this event forced, so cleanup releases exactly those and never a chunk it did
         * not force.
         */
        final Set<Long> forced = new HashSet<>();
        ServerBossEvent bar;
    }

    /**
     * Null whenever no event runs; every start method refuses while it is set.
     */
    static Active cur = null;
    /**
     * Counts calls to tick and resets at 20.
     */
    static int tickCounter = 0;

    // --------------------------------------------------------------
    // CICLO DE VIDA
    // --------------------------------------------------------------

    public static void onStart(MinecraftServer server) {
        // Static fields survive between server sessions in the same JVM, so they are reset before
        // looking at saved state.
        cur = null;
        tickCounter = 0;
        String s = Cycle.state.invasion;
        if (s == null || s.isBlank()) {
            return;
        }
        // Quedó un campamento de una sesión anterior: limpiar lo que quedó.
        try {
            // Same "ax,az,tx,tz" format that begin writes. A missing field or non-number throws a
            // RuntimeException caught below.
            String[] q = s.split(",");
            int ax = Integer.parseInt(q[0].trim());
            int az = Integer.parseInt(q[1].trim());
            int tx = Integer.parseInt(q[2].trim());
            int tz = Integer.parseInt(q[3].trim());
            ServerLevel lv = server.overworld();
            clearRegion(lv, ax * 16, az * 16);
            // computePath depends only on its four arguments, so recomputing from the saved camp
            // and target gives the same positions that were paved.
            List<BlockPos> path = computePath(ax * 16 + 16, az * 16 + 16, tx, tz);
            clearPath(lv, path);
            // The old event's forced chunks stay forced in the saved world: the ones that begin forced
            // (camp and path chunks that are not renewable) are released.
            CycleState.RealmState rs = Cycle.state.realm(RealmType.OVERWORLD);
            for (int cx = ax; cx <= ax + 1; cx++) {
                for (int cz = az; cz <= az + 1; cz++) {
                    if (!rs.isRenewable(cx, cz)) {
                        lv.setChunkForced(cx, cz, false);
                    }
                }
            }
            for (BlockPos p : path) {
                if (!rs.isRenewable(p.getX() >> 4, p.getZ() >> 4)) {
                    lv.setChunkForced(p.getX() >> 4, p.getZ() >> 4, false);
                }
            }
        } catch (RuntimeException e) {
            // The saved string is still cleared afterwards, so a bad value is reported once and
            // not retried on every start.
            ZentaZo.LOGGER.warn("[ZentaZo] No se pudo limpiar la invasion anterior: {}", e.toString());
        }
        Cycle.state.invasion = "";
        Cycle.state.save(Cycle.file);
    }

    /**
     * Only detaches the bar. Blocks, forced chunks and the saved string stay as they are, so the
     * next onStart finds the camp and clears it.
     */
    public static void onStop() {
        if (cur != null && cur.bar != null) {
            cur.bar.removeAllPlayers();
        }
        cur = null;
    }

    // --------------------------------------------------------------
    // INICIO
    // --------------------------------------------------------------

    /** Inicia un evento anclado al estandarte usado; devuelve un mensaje de error o null si arrancó. */
    public static String startFromBanner(MinecraftServer server, InvasionTheme theme, int level, int cx, int cz) {
        if (cur != null) {
            return "Ya hay una invasión en curso.";
        }
        ServerLevel lv = server.overworld();
        CycleState.RealmState rs = Cycle.state.realm(RealmType.OVERWORLD);
        // Probar las cuatro áreas 2×2 que contienen el chunk del estandarte.
        for (int ax = cx - 1; ax <= cx; ax++) {
            for (int az = cz - 1; az <= cz; az++) {
                if (areaFree(lv, rs, ax, az)) {
                    begin(server, theme, level, ax, az);
                    return null;
                }
            }
        }
        return "Necesitas un área vacía de 2×2 chunks: sin construcciones y fuera de los chunks renovables.";
    }

    /** Inicia un evento en un área vacía cerca del reino (para invasiones aleatorias). */
    public static String startRandomSite(MinecraftServer server, InvasionTheme theme, int level) {
        if (cur != null) {
            return "Ya hay una invasión en curso.";
        }
        ServerLevel lv = server.overworld();
        CycleState.RealmState rs = Cycle.state.realm(RealmType.OVERWORLD);
        // Candidates are built next to randomly chosen renewable chunks of the overworld realm.
        List<Long> keys = new ArrayList<>(rs.chunks.keySet());
        // Gives up after 24 random candidates and returns the error message instead of searching
        // further.
        for (int attempt = 0; attempt < 24; attempt++) {
            long k = keys.get(RNG.nextInt(keys.size()));
            int rx = ChunkPos.getX(k);
            int rz = ChunkPos.getZ(k);
            // Candidato junto a un chunk renovable: el área 2×2 queda a 3 o 4 chunks de él en una dirección.
            int ax;
            int az;
            switch (RNG.nextInt(4)) {
                // For rx = 10 this gives ax = 13, so the area covers chunks 13 and 14, and az is
                // rz or rz - 1, so its z range always includes rz. The other cases mirror this on
                // the remaining sides.
                case 0 -> { ax = rx + 3; az = rz - RNG.nextInt(2); }
                case 1 -> { ax = rx - 4; az = rz - RNG.nextInt(2); }
                case 2 -> { ax = rx - RNG.nextInt(2); az = rz - 4; }
                default -> { ax = rx - RNG.nextInt(2); az = rz + 3; }
            }
            if (areaFree(lv, rs, ax, az)) {
                begin(server, theme, level, ax, az);
                return null;
            }
        }
        return "No se encontró un área vacía de 2×2 chunks cerca.";
    }

    /** Tirada de probabilidad y, si toca, un nuevo evento en un sitio aleatorio. */
    public static void maybeStartRandom(MinecraftServer server) {
        if (cur != null) {
            return;
        }
        int chance = Cycle.state.invasionChance;
        // chance is a percentage. With 25, nextInt(100) passes for 0..24, a 25% roll, and 0 or
        // less never starts.
        if (chance <= 0 || RNG.nextInt(100) >= chance) {
            return;
        }
        InvasionTheme theme = InvasionTheme.values()[RNG.nextInt(InvasionTheme.values().length)];
        int r = RNG.nextInt(100);
        // Level 1 for rolls 0..59, 2 for 60..89 and 3 for 90..99, which gives 60%, 30% and 10%.
        int level = r < 60 ? 1 : r < 90 ? 2 : 3;
        String err = startRandomSite(server, theme, level);
        if (err != null) {
            ZentaZo.LOGGER.info("[ZentaZo] Invasion aleatoria omitida: {}", err);
        }
    }

    /** Los cuatro chunks del área 2×2 están vacíos y no son renovables. */
    static boolean areaFree(ServerLevel lv, CycleState.RealmState rs, int ax, int az) {
        for (int cx = ax; cx <= ax + 1; cx++) {
            for (int cz = az; cz <= az + 1; cz++) {
                if (rs.isRenewable(cx, cz) || !isEmptyChunk(lv, cx, cz)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Scans every block from the minimum to the maximum build height. Stone is tolerated only at
     * BASE_Y, so a flat stone floor at that height still counts as empty.
     */
    static boolean isEmptyChunk(ServerLevel lv, int cx, int cz) {
        LevelChunk c = lv.getChunk(cx, cz);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int minY = lv.getMinBuildHeight();
        int maxY = lv.getMaxBuildHeight();
        for (int y = minY; y < maxY; y++) {
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    BlockState s = c.getBlockState(p.set(cx * 16 + x, y, cz * 16 + z));
                    if (!s.isAir() && !(y == BASE_Y && s.is(Blocks.STONE))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    static void begin(MinecraftServer server, InvasionTheme theme, int level, int ax, int az) {
        ServerLevel lv = server.overworld();
        CycleState.RealmState rs = Cycle.state.realm(RealmType.OVERWORLD);
        Active a = new Active();
        a.theme = theme;
        a.level = level;
        a.waves = WarBanner.waves(level);
        a.ax = ax;
        a.az = az;
        a.ox = ax * 16;
        a.oz = az * 16;
        // The target is measured from the camp centre, which is also where the path starts.
        int[] t = target(rs, a.ox + 16, a.oz + 16);
        a.tx = t[0];
        a.tz = t[1];
        a.path = computePath(a.ox + 16, a.oz + 16, a.tx, a.tz);
        // Forzar la carga de los chunks del campamento y del camino.
        for (int cx = ax; cx <= ax + 1; cx++) {
            for (int cz = az; cz <= az + 1; cz++) {
                // Forcing happens before building and paving so the camp and every path chunk stay
                // loaded while the event runs.
                force(lv, rs, a, cx, cz);
            }
        }
        for (BlockPos p : a.path) {
            force(lv, rs, a, p.getX() >> 4, p.getZ() >> 4);
        }
        InvasionBuilds.build(lv, a.ox, a.oz, theme);
        // Puntos de aparición a 15 bloques o más del centro, repartidos a lo largo del camino.
        for (BlockPos p : a.path) {
            double dx = p.getX() - (a.ox + 16);
            double dz = p.getZ() - (a.oz + 16);
            // 225 is 15², so this keeps path blocks at least 15 blocks from the centre. Because
            // the path runs outward, these are the first 20 such blocks met along it.
            if (dx * dx + dz * dz >= 225 && a.spawnPoints.size() < 20) {
                a.spawnPoints.add(p);
            }
        }
        // Happens when the path is empty or never leaves the 15-block radius; the fallback lies 11
        // blocks east of the centre.
        if (a.spawnPoints.isEmpty()) {
            a.spawnPoints.add(new BlockPos(a.ox + 27, BASE_Y, a.oz + 16));
        }
        a.bar = new ServerBossEvent(Component.literal("Invasión"), BossEvent.BossBarColor.RED,
                BossEvent.BossBarOverlay.PROGRESS);
        cur = a;
        tickCounter = 0;
        // Saved before any block is paved, so a crash mid-event still leaves onStart enough data
        // to clean up.
        Cycle.state.invasion = ax + "," + az + "," + a.tx + "," + a.tz;
        Cycle.state.save(Cycle.file);
        Cycle.broadcast(server, Component.literal("¡Invasión: ").withStyle(ChatFormatting.RED)
                .append(Component.literal(theme.displayName).withStyle(theme.color, ChatFormatting.BOLD))
                .append(Component.literal(" (nivel " + level + ", " + a.waves + " oleadas)! "
                        + "Un camino de piedra se abre hacia ti.").withStyle(ChatFormatting.RED)));
        sound(server, "event.raid.horn");
    }

    /**
     * Renewable chunks are never forced, and the forced set skips repeats, since many path blocks
     * share a chunk.
     */
    static void force(ServerLevel lv, CycleState.RealmState rs, Active a, int cx, int cz) {
        long k = ChunkPos.asLong(cx, cz);
        if (!rs.isRenewable(cx, cz) && !a.forced.contains(k)) {
            lv.setChunkForced(cx, cz, true);
            a.forced.add(k);
        }
    }

    /** Punto junto al chunk renovable más cercano a (fromX, fromZ), a lo sumo 4 bloques fuera de su borde. */
    static int[] target(CycleState.RealmState rs, int fromX, int fromZ) {
        // With no renewable chunks the loop never runs, best stays 0 and the result is taken from
        // chunk (0, 0).
        long best = 0;
        double bd = Double.MAX_VALUE;
        for (long k : rs.chunks.keySet()) {
            double dx = ChunkPos.getX(k) * 16 + 8.0 - fromX;
            double dz = ChunkPos.getZ(k) * 16 + 8.0 - fromZ;
            double d = dx * dx + dz * dz;
            if (d < bd) {
                bd = d;
                best = k;
            }
        }
        int cx = ChunkPos.getX(best);
        int cz = ChunkPos.getZ(best);
        // Clamps the start point into the chunk widened by 4 blocks on each side. For cx = 2 the
        // range is 28..51, so fromX = 100 gives 51 and fromX = 40 stays 40.
        int tx = Math.max(cx * 16 - 4, Math.min(fromX, cx * 16 + 19));
        int tz = Math.max(cz * 16 - 4, Math.min(fromZ, cz * 16 + 19));
        return new int[] {tx, tz};
    }

    /** Ruta del camino: línea del centro ensanchada en cruz, de 3 bloques de ancho. */
    static List<BlockPos> computePath(int fx, int fz, int tx, int tz) {
        List<BlockPos> out = new ArrayList<>();
        Set<Long> seen = new LinkedHashSet<>();
        int dx = tx - fx;
        int dz = tz - fz;
        // One step per block along the longer axis, so the centre line has steps + 1 points with
        // no diagonal gaps.
        int steps = Math.max(Math.abs(dx), Math.abs(dz));
        // Start and target on the same column give an empty path; begin then uses its fallback
        // spawn point and tickPath finishes at once.
        if (steps == 0) {
            return out;
        }
        // A plus shape around each centre point widens the line to 3 blocks in both axes.
        int[][] shape = {{0, 0}, {1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        for (int i = 0; i <= steps; i++) {
            // From (0, 0) to (4, 2): steps = 4, and the centres are (0,0), (1,1), (2,1), (3,2),
            // (4,2), because Math.round rounds 0.5 and 1.5 up.
            int x = fx + (int) Math.round(dx * (double) i / steps);
            int z = fz + (int) Math.round(dz * (double) i / steps);
            for (int[] s : shape) {
                BlockPos p = new BlockPos(x + s[0], BASE_Y, z + s[1]);
                // Neighbouring plus shapes overlap, so only the first copy of each block is kept,
                // in path order.
                if (seen.add(p.asLong())) {
                    out.add(p);
                }
            }
        }
        return out;
    }

    // --------------------------------------------------------------
    // TICK
    // --------------------------------------------------------------

    public static void tick(MinecraftServer server) {
        Active a = cur;
        if (a == null) {
            return;
        }
        // Everything below runs once per 20 calls; at one call per server tick that is once a
        // second, which the second-based timers rely on.
        if (++tickCounter < 20) {
            return;
        }
        tickCounter = 0;
        ServerLevel lv = server.overworld();
        CycleState.RealmState rs = Cycle.state.realm(RealmType.OVERWORLD);
        a.elapsed++;
        // Si el lugar pasó a ser renovable, el evento se cancela.
        for (int cx = a.ax; cx <= a.ax + 1; cx++) {
            for (int cz = a.az; cz <= a.az + 1; cz++) {
                if (rs.isRenewable(cx, cz)) {
                    abort(server, "La invasión se canceló.");
                    return;
                }
            }
        }
        // Phase 3 is exempt, so the reward countdown always reaches cleanup. With a 30-minute
        // timeout the event aborts once elapsed exceeds 1800.
        if (a.phase != 3 && a.elapsed > Config.INVASION_TIMEOUT_MINUTES.get() * 60) {
            abort(server, "La invasión se disipó.");
            return;
        }
        // Added on every step so players who join mid-event also see the bar.
        for (ServerPlayer p : lv.players()) {
            a.bar.addPlayer(p);
        }
        switch (a.phase) {
            case 0 -> tickPath(server, lv, a);
            case 1 -> tickWave(server, lv, a);
            case 2 -> {
                a.bar.setName(Component.literal("Invasión: " + a.theme.displayName + " — siguiente oleada en "
                        + a.pause + " s"));
                // With pause = 6 the bar shows 6, 5, 4, 3, 2, 1, and the next wave spawns on the
                // step that shows 1.
                if (--a.pause <= 0) {
                    a.wave++;
                    a.phase = 1;
                    spawnWave(lv, a);
                }
            }
            default -> {
                a.bar.setName(Component.literal("¡Invasión vencida! El campamento se desvanece en "
                        + a.clear + " s"));
                a.bar.setProgress(0f);
                // Counts down like the pause; reaching 0 calls cleanup, which sets cur to null.
                if (--a.clear <= 0) {
                    cleanup(server, a);
                }
            }
        }
    }

    /** Crea el camino gradualmente, 16 bloques por segundo y solo donde hay aire. */
    static void tickPath(MinecraftServer server, ServerLevel lv, Active a) {
        // Moves at most 16 entries per step. Blocks that are not air are skipped but still
        // counted, so existing terrain is never replaced.
        for (int i = 0; i < 16 && a.pathIdx < a.path.size(); i++, a.pathIdx++) {
            BlockPos p = a.path.get(a.pathIdx);
            if (lv.getBlockState(p).isAir()) {
                lv.setBlock(p, Blocks.COBBLESTONE.defaultBlockState(), FLAGS);
            }
        }
        a.bar.setName(Component.literal("Invasión: " + a.theme.displayName + " — abriendo camino…"));
        a.bar.setProgress(a.path.isEmpty() ? 1f : Math.min(1f, (float) a.pathIdx / a.path.size()));
        // The first wave spawns in the same step the path completes, with wave reset to 0.
        if (a.pathIdx >= a.path.size()) {
            a.phase = 1;
            a.wave = 0;
            spawnWave(lv, a);
        }
    }

    static void tickWave(MinecraftServer server, ServerLevel lv, Active a) {
        int alive = 0;
        BlockPos last = null;
        for (UUID u : a.mobs) {
            // A UUID whose lookup returns null counts as dead, like a mob that died.
            Entity e = lv.getEntity(u);
            if (e != null && e.isAlive()) {
                alive++;
                // Only mobs above y 60 can update lastPos, and the last such mob in list order
                // wins; if none qualify, the previous lastPos is kept.
                if (e.getY() > 60) {
                    last = e.blockPosition();
                }
                if (e instanceof Mob m) {
                    steer(lv, a, m);
                }
            }
        }
        if (last != null) {
            a.lastPos = last;
        }
        a.bar.setName(Component.literal("Invasión: " + a.theme.displayName + " — oleada "
                + (a.wave + 1) + "/" + a.waves + " (" + alive + " enemigos)"));
        // Bar shows the share still alive, for example 5 of 10 gives 0.5.
        a.bar.setProgress(a.waveTotal <= 0 ? 0f : Math.min(1f, (float) alive / a.waveTotal));
        if (alive == 0) {
            // wave counts from 0, so with 3 waves victory comes when wave 2 is cleared; otherwise
            // a 6-second pause follows.
            if (a.wave + 1 >= a.waves) {
                victory(server, lv, a);
            } else {
                a.phase = 2;
                a.pause = 6;
            }
        }
    }

    /** Apunta al jugador cercano o, si no hay objetivo, camina hacia el reino, para que los mobs no se queden quietos. */
    static void steer(ServerLevel lv, Active a, Mob m) {
        Player p = lv.getNearestPlayer(m.getX(), m.getY(), m.getZ(), 48.0, false);
        // A player within 48 blocks replaces only a missing or dead target, so a mob already
        // fighting keeps its target.
        if (p != null && !p.isSpectator() && (m.getTarget() == null || !m.getTarget().isAlive())) {
            m.setTarget(p);
        } else if (m.getTarget() == null) {
            // Heads for the target column one block above the path height.
            m.getNavigation().moveTo(a.tx + 0.5, BASE_Y + 1.0, a.tz + 0.5, 1.0);
        }
    }

    static void spawnWave(ServerLevel lv, Active a) {
        a.mobs.clear();
        int w = a.wave;
        // For level 2, wave 0 spawns 3 + 0 + 2 = 5 regular mobs; level 3, wave 3 spawns 12. The
        // cap is 24.
        int count = Math.min(24, 3 + 2 * w + a.level);
        for (int i = 0; i < count; i++) {
            // Wave w picks only among the first w + 1 pool entries, so wave 0 uses pool[0] alone
            // and each later wave unlocks one more.
            EntityType<?> t = a.theme.pool[RNG.nextInt(Math.min(a.theme.pool.length, 1 + w))];
            spawnMob(lv, a, t, false);
        }
        // The final wave adds one boss per level on top of the regular mobs.
        if (w + 1 >= a.waves) { // oleada final: jefes
            for (int k = 0; k < a.level; k++) {
                spawnMob(lv, a, a.theme.boss, true);
            }
        }
        // Counts what was actually added, including passengers, so skipped non-Mob types lower the
        // total.
        a.waveTotal = Math.max(1, a.mobs.size());
    }

    static void spawnMob(ServerLevel lv, Active a, EntityType<?> type, boolean boss) {
        Entity e = type.create(lv);
        // Types that do not create a Mob add nothing to the wave.
        if (!(e instanceof Mob m)) {
            return;
        }
        BlockPos sp = a.spawnPoints.get(RNG.nextInt(a.spawnPoints.size()));
        // Places the mob one block above a random spawn point, facing a random direction.
        m.moveTo(sp.getX() + 0.5, BASE_Y + 1.0, sp.getZ() + 0.5, RNG.nextFloat() * 360f, 0f);
        m.finalizeSpawn(lv, lv.getCurrentDifficultyAt(m.blockPosition()), MobSpawnType.EVENT, null);
        // Persistence keeps event mobs from despawning while the wave waits for them to die.
        m.setPersistenceRequired();
        m.addTag("cc_invasion");
        // Duration -1 makes the effect last indefinitely, and the two false flags hide its
        // particles and icon.
        m.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, -1, 0, false, false));
        if (m instanceof IronGolem g) {
            g.setCustomName(Component.literal("Gólem corrupto").withStyle(ChatFormatting.DARK_RED));
            // A golem spawns with half of its maximum health.
            g.setHealth(g.getMaxHealth() * 0.5f);
            g.setPlayerCreated(false);
        }
        if (boss) {
            m.setCustomName(Component.literal("Jefe invasor").withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
            AttributeInstance ai = m.getAttribute(Attributes.MAX_HEALTH);
            if (ai != null) {
                // Doubles the base maximum health, then heals to the new maximum, so the boss
                // starts at full health.
                ai.setBaseValue(ai.getBaseValue() * 2);
                m.setHealth(m.getMaxHealth());
            }
        }
        lv.addFreshEntityWithPassengers(m);
        a.mobs.add(m.getUUID());
        // Passengers added during spawning are tagged and tracked too, so a wave ends only after
        // they die as well.
        for (Entity passenger : m.getPassengers()) {
            passenger.addTag("cc_invasion");
            a.mobs.add(passenger.getUUID());
        }
    }

    // --------------------------------------------------------------
    // RECOMPENSA, FINAL Y LIMPIEZA
    // --------------------------------------------------------------

    static void victory(MinecraftServer server, ServerLevel lv, Active a) {
        a.phase = 3;
        // Config value in seconds; 150 is announced as "2 min 30 s".
        a.clear = Config.INVASION_CLEANUP_SECONDS.get();
        spawnChests(lv, a);
        Cycle.broadcast(server, Component.literal("¡Invasión vencida! Recoge los cofres: el campamento se "
                + "desvanecerá en " + (a.clear / 60) + " min " + (a.clear % 60) + " s.")
                .withStyle(ChatFormatting.GREEN));
        sound(server, "ui.toast.challenge_complete");
    }

    static void spawnChests(ServerLevel lv, Active a) {
        // Chests go around the last mob seen above y 60, else the camp centre if there is no path,
        // else one block above the path's midpoint.
        BlockPos base = a.lastPos != null ? a.lastPos
                : a.path.isEmpty() ? new BlockPos(a.ox + 16, BASE_Y + 1, a.oz + 16)
                : a.path.get(a.path.size() / 2).above();
        // One chest per level; stops early when no spot is left near the base.
        for (int i = 0; i < a.level; i++) {
            BlockPos pos = findChestSpot(lv, base, a.chests);
            if (pos == null) {
                break;
            }
            // The chest must be placed before getBlockEntity can return its ChestBlockEntity.
            lv.setBlock(pos, Blocks.CHEST.defaultBlockState(), 3);
            if (lv.getBlockEntity(pos) instanceof ChestBlockEntity ch) {
                fillChest(ch, a, i);
            }
            // Recorded so relocateChests can empty the chests that survive until cleanup.
            a.chests.add(pos);
        }
    }

    /** Un hueco libre apoyado sobre sólido, cerca de la posición base. */
    static BlockPos findChestSpot(ServerLevel lv, BlockPos base, List<BlockPos> used) {
        // Searches squares of growing radius up to 5 around the base, and in each column from 3
        // above to 3 below, so the highest free spot in a column is taken first. Returns null when
        // the 11×7×11 box has no spot.
        for (int r = 0; r <= 5; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    for (int dy = 3; dy >= -3; dy--) {
                        BlockPos p = base.offset(dx, dy, dz);
                        if (used.contains(p) || !lv.getBlockState(p).isAir()) {
                            continue;
                        }
                        BlockState below = lv.getBlockState(p.below());
                        // The spot must be air resting on a block that is neither air nor holding
                        // fluid.
                        if (!below.isAir() && below.getFluidState().isEmpty()) {
                            return p;
                        }
                    }
                }
            }
        }
        return null;
    }

    static void fillChest(ChestBlockEntity ch, Active a, int index) {
        int slot = 0;
        // Only the first chest gets the theme's fixed items; the level bonuses below go into every
        // chest.
        if (index == 0) {
            switch (a.theme) {
                case VILLAGE -> ch.setItem(slot++, new ItemStack(Items.VILLAGER_SPAWN_EGG, a.level + 1));
                case STRONGHOLD -> {
                    ch.setItem(slot++, new ItemStack(Items.END_PORTAL_FRAME, 12));
                    ch.setItem(slot++, new ItemStack(Items.ENDER_EYE, a.level * 2));
                }
                case WITCH_HUT -> {
                    ch.setItem(slot++, new ItemStack(Items.GLASS_BOTTLE, 4 * a.level));
                    ch.setItem(slot++, new ItemStack(Items.REDSTONE, 8 * a.level));
                    ch.setItem(slot++, new ItemStack(Items.GLOWSTONE_DUST, 6 * a.level));
                    ch.setItem(slot++, new ItemStack(Items.SPIDER_EYE, 4 * a.level));
                    ch.setItem(slot++, new ItemStack(Items.SUGAR, 4 * a.level));
                }
                default -> {
                }
            }
        }
        // Slots follow on after the theme items: for a level 3 VILLAGE first chest, eggs take slot
        // 0, emeralds 1, gold 2, diamond 3, golden apple 4, experience bottles 5.
        if (a.level >= 2) {
            ch.setItem(slot++, new ItemStack(Items.EMERALD, 3 + RNG.nextInt(5)));
            ch.setItem(slot++, new ItemStack(Items.GOLD_INGOT, 4));
        }
        if (a.level >= 3) {
            ch.setItem(slot++, new ItemStack(Items.DIAMOND, 2));
            ch.setItem(slot++, new ItemStack(Items.GOLDEN_APPLE, 1));
            ch.setItem(slot++, new ItemStack(Items.EXPERIENCE_BOTTLE, 12));
        }
        // Cada cofre usa una tabla de botín del tema, rotando según su índice.
        String[] tables = a.theme.loot;
        // Tables rotate by chest index: with 2 tables, chests 0, 1 and 2 use tables 0, 1 and 0.
        // The table is only attached here and is unpacked when the chest is opened or in
        // relocateChests.
        if (tables.length > 0) {
            ResourceKey<LootTable> key = ResourceKey.create(Registries.LOOT_TABLE,
                    ResourceLocation.withDefaultNamespace(tables[index % tables.length]));
            ch.setLootTable(key, RNG.nextLong());
        }
        ch.setChanged();
    }

    /**
     * Used for both cancellations in tick; it announces the reason, then tears down exactly as
     * after a victory.
     */
    static void abort(MinecraftServer server, String msg) {
        Active a = cur;
        if (a == null) {
            return;
        }
        Cycle.broadcast(server, Component.literal(msg).withStyle(ChatFormatting.GRAY));
        cleanup(server, a);
    }

    static void cleanup(MinecraftServer server, Active a) {
        ServerLevel lv = server.overworld();
        CycleState.RealmState rs = Cycle.state.realm(RealmType.OVERWORLD);
        for (UUID u : a.mobs) {
            Entity e = lv.getEntity(u);
            if (e != null) {
                // discard removes the entity outright, without death drops.
                e.discard();
            }
        }
        // Runs before the blocks are cleared, so chest contents are dropped as items first rather
        // than lost with the chest.
        relocateChests(lv, rs, a);
        clearRegion(lv, a.ox, a.oz);
        clearPath(lv, a.path);
        for (long k : a.forced) {
            lv.setChunkForced(ChunkPos.getX(k), ChunkPos.getZ(k), false);
        }
        a.bar.removeAllPlayers();
        // cur is cleared before saving so the next tick is a no-op and a new event may start.
        cur = null;
        Cycle.state.invasion = "";
        Cycle.state.save(Cycle.file);
        Cycle.broadcast(server, Component.literal("El campamento invasor se desvanece.")
                .withStyle(ChatFormatting.GRAY));
    }

    /** Los cofres que siguen en pie fuera de los chunks renovables sueltan su contenido en el chunk renovable más cercano. */
    static void relocateChests(ServerLevel lv, CycleState.RealmState rs, Active a) {
        // Uses the same point the path aimed at, then the renewable chunk nearest to it, as the
        // drop site.
        int[] t = target(rs, a.ox + 16, a.oz + 16);
        long near = nearestRenewable(rs, t[0], t[1]);
        Vec3 drop = Cycle.findSurface(lv, ChunkPos.getX(near), ChunkPos.getZ(near));
        for (BlockPos pos : a.chests) {
            // Skips positions no longer holding a chest and chests inside renewable chunks, which
            // are left where they stand.
            if (!lv.getBlockState(pos).is(Blocks.CHEST) || rs.isRenewable(pos.getX() >> 4, pos.getZ() >> 4)) {
                continue;
            }
            BlockEntity be = lv.getBlockEntity(pos);
            if (be instanceof ChestBlockEntity ch) {
                ch.unpackLootTable(null); // generar el botín pendiente antes de soltarlo
                for (int i = 0; i < ch.getContainerSize(); i++) {
                    ItemStack s = ch.getItem(i);
                    if (!s.isEmpty()) {
                        // Copies each stack, since clearContent empties the originals right after.
                        lv.addFreshEntity(new ItemEntity(lv, drop.x, drop.y + 0.5, drop.z, s.copy()));
                    }
                }
                ch.clearContent();
            }
            // The chest is already empty, so removing the block spills nothing at the old spot.
            lv.setBlock(pos, Blocks.AIR.defaultBlockState(), FLAGS);
        }
    }

    /**
     * Same nearest-centre search as target, returning the chunk key itself; 0 when there are no
     * renewable chunks.
     */
    static long nearestRenewable(CycleState.RealmState rs, int x, int z) {
        long best = 0;
        double bd = Double.MAX_VALUE;
        for (long k : rs.chunks.keySet()) {
            double dx = ChunkPos.getX(k) * 16 + 8.0 - x;
            double dz = ChunkPos.getZ(k) * 16 + 8.0 - z;
            double d = dx * dx + dz * dz;
            if (d < bd) {
                bd = d;
                best = k;
            }
        }
        return best;
    }

    static void clearRegion(ServerLevel lv, int ox, int oz) {
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Removes every non-air block in the 32×32 camp area from BASE_Y up to 110 inclusive,
        // whatever placed it.
        for (int y = BASE_Y; y <= 110; y++) {
            for (int x = 0; x < 32; x++) {
                for (int z = 0; z < 32; z++) {
                    p.set(ox + x, y, oz + z);
                    if (!lv.getBlockState(p).isAir()) {
                        lv.setBlock(p, air, FLAGS);
                    }
                }
            }
        }
    }

    static void clearPath(ServerLevel lv, List<BlockPos> path) {
        BlockState air = Blocks.AIR.defaultBlockState();
        for (BlockPos p : path) {
            // Only cobblestone is removed, so other blocks that stood in the path's positions
            // remain.
            if (lv.getBlockState(p).is(Blocks.COBBLESTONE)) {
                lv.setBlock(p, air, FLAGS);
            }
        }
    }

    static void sound(MinecraftServer server, String id) {
        SoundEvent ev = BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.withDefaultNamespace(id));
        // An id missing from the registry returns here and plays nothing.
        if (ev == null) {
            return;
        }
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Plays to each online player at their own position at full volume and normal pitch.
            p.playNotifySound(ev, SoundSource.MASTER, 1f, 1f);
        }
    }
}
