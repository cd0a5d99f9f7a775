/*
 * Runs a timed renewal cycle over a world's renewable chunks, and does so only when the overworld
 * uses the ZentaZo dimension type. start loads the saved CycleState, force-loads the stored chunks
 * and builds each realm's first chunk; stop saves the state and clears it. tick counts the seconds
 * down and, at zero, calls startCycle. startCycle queues a destroy task for each doomed chunk and
 * a regenerate task for each renewable chunk, and tick runs one queued task per call. Each realm's
 * chunks copy one shared source biome dimension at one shared chunk offset, chosen by
 * chooseMapping and applied by regenerateChunk through paste. All state is static, so start must
 * run before tick, tryExpand or tryContract have a state, a file and a bar to work with.
 */
package com.zentazo;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Interaction;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;

/**
 * Holds only static members. The fields below are shared by every method and are reset by start
 * and stop.
 */
public final class Cycle {
    private Cycle() {}

    /**
     * Half-width, in chunks, of the square of source offsets that findLandOffset tries: each axis
     * is drawn from -250 to 250, which gives 501 values.
     */
    static final int SEARCH_RADIUS = 250;
    /**
     * Total land-search budget, which findLandOffset divides by the footprint size with a floor of
     * 300. One chunk gives 3000 tries, 5 chunks give 600, and 20 chunks give 150, which is raised
     * to 300.
     */
    static final int SEARCH_TRIES = 3000;
    /**
     * Number of offset searches chooseMapping makes when a tree is required. It stops at the first
     * offset whose home source chunk passes hasTree; if none does, it keeps the last offset found.
     */
    static final int TREE_ATTEMPTS = 40;

    // 5 puntos de muestra por chunk para comprobar si es tierra
    static final int[][] PTS = {{8,8},{3,3},{12,3},{3,12},{12,12}};

    /** Verdadero si ESTE mundo está usando el tipo ZentaZo; el mod no hace nada en el resto. */
    public static boolean active = false;

    /** Reinos cuya dimensión existe en este mundo. */
    static final EnumSet<RealmType> activeRealms = EnumSet.noneOf(RealmType.class);

    /**
     * Replaced by CycleState.load in start and written back with state.save(file). It holds the
     * per-realm chunk maps, doomed sets, shared biome and offsets, plus the timer and trader
     * fields.
     */
    static CycleState state = new CycleState();
    /**
     * Set in start to zentazo.properties under the world root. stop saves only when this is
     * non-null and the mod is active.
     */
    static Path file;
    /**
     * A null bar means the cycle is not running: tick returns at once and stop sets it back to
     * null.
     */
    static ServerBossEvent bar;
    /**
     * Counts calls of tick from 0 to 20, so the once-per-second block runs on every twentieth
     * call.
     */
    static int tickCounter = 0;
    /**
     * Counts once-per-second passes; the state is saved on every 60th pass.
     */
    static int saveCounter = 0;

    /**
     * True only while start builds the initial chunks, so finishCycle skips starting a random
     * invasion then.
     */
    static boolean initialRun = false;

    /** Activo durante nuestros propios cambios de dimensión, para que onTravel no los intercepte. */
    static boolean bypassTravel = false;

    /** Enfriamiento por jugador para que no rebote en bucle entre el Nether y el mundo. */
    static final Map<UUID, Integer> cooldown = new HashMap<>();

    /**
     * Unseeded generator shared by biome choice, source offsets, trader rolls and banner prices,
     * so results differ between runs.
     */
    static final Random RNG = new Random();

    /**
     * The chunk coordinate is packed with ChunkPos.asLong. destroy selects destroyChunk instead of
     * regenerateChunk.
     */
    record Task(RealmType realm, long chunk, boolean destroy) {}
    /**
     * Filled by startCycle and tryExpand and drained one task per tick call. finishCycle runs when
     * a poll leaves it empty.
     */
    static final ArrayDeque<Task> queue = new ArrayDeque<>();

    public static boolean isActive(RealmType t) {
        return activeRealms.contains(t);
    }

    /**
     * Returns whatever getLevel gives for the realm's key. start adds a realm to activeRealms only
     * when this level existed at that time.
     */
    static ServerLevel level(MinecraftServer s, RealmType t) {
        return s.getLevel(t.levelKey);
    }

    /**
     * Order matters: the state is loaded before its chunks are force-loaded, the first chunks are
     * built before the End, and finishCycle runs only after at least one first chunk was created.
     */
    public static void start(MinecraftServer server) {
        activeRealms.clear();
        ServerLevel ow = server.getLevel(Level.OVERWORLD);
        // Realms are considered only when the overworld's dimension type matches the OVERWORLD
        // marker, and each realm is added only when its level exists.
        if (ow != null && ow.dimensionTypeRegistration().is(RealmType.OVERWORLD.markerType)) {
            for (RealmType t : RealmType.values())
                if (server.getLevel(t.levelKey) != null) activeRealms.add(t);
        }
        // The overworld realm is required: without it every realm is dropped and the rest of start
        // is skipped.
        active = activeRealms.contains(RealmType.OVERWORLD);
        if (!active) {
            activeRealms.clear();
            ZentaZo.LOGGER.info("[ZentaZo] Este mundo no usa el tipo 'ZentaZo'; el mod no hace nada.");
            return;
        }

        file = server.getWorldPath(LevelResource.ROOT).resolve("zentazo.properties");
        state = CycleState.load(file);
        // Clears tasks left over from an earlier start so they never run against the newly loaded
        // state.
        queue.clear();

        bar = new ServerBossEvent(Component.literal("ZentaZo"),
                BossEvent.BossBarColor.GREEN, BossEvent.BossBarOverlay.PROGRESS);

        // Spawn exacto y chunks renovables siempre cargados
        server.getGameRules().getRule(GameRules.RULE_SPAWN_RADIUS).set(0, server);
        // Force-loads each stored renewable chunk in its realm's level; destroyChunk clears this
        // flag when a chunk stops being renewable.
        for (RealmType t : activeRealms) {
            ServerLevel lv = level(server, t);
            for (long k : state.realm(t).chunks.keySet())
                lv.setChunkForced(ChunkPos.getX(k), ChunkPos.getZ(k), true);
        }

        // Records whether any realm built its first chunk during this start; only then do
        // finishCycle and the timer reset run.
        boolean created = false;
        initialRun = true;
        for (RealmType t : activeRealms) {
            CycleState.RealmState rs = state.realm(t);
            // A realm that failed earlier stays uninitialized and is tried again on the next
            // start.
            if (rs.initialized) continue;
            try {
                // Without the first biome's source nothing could be built, so this counts as a throw.
                if (server.getLevel(t.sourceKey(t.firstBiome)) == null)
                    throw new IllegalStateException("No existe la dimension de origen de " + t.id);
                // Forces the realm's first biome. Only the overworld asks for a tree, so only it
                // may search up to 40 offsets.
                chooseMapping(server, t, t.firstBiome, t == RealmType.OVERWORLD);
                // The home chunk is copied right away, not queued, and with requireTree true, so
                // paste plants an oak if the overworld copy has no tree.
                regenerateChunk(server, t, t.homeCx, t.homeCz, t == RealmType.OVERWORLD);
                // Set only after the mapping and the copy both return; an exception leaves the
                // realm uninitialized.
                rs.initialized = true;
                created = true;
                if (t == RealmType.OVERWORLD) placeRingAround(level(server, t), t.homeCx, t.homeCz);
            } catch (Exception e) {
                ZentaZo.LOGGER.error("[ZentaZo] No se pudo crear el chunk inicial de " + t.id, e);
            }
        }

        // The End islands are built once; endBuilt is saved, so later starts skip the build.
        if (isActive(RealmType.END) && !state.endBuilt) {
            try {
                EndSetup.build(level(server, RealmType.END));
                state.endBuilt = true;
            } catch (Exception e) {
                ZentaZo.LOGGER.error("[ZentaZo] No se pudieron construir las islas del End", e);
            }
        }

        if (created) {
            // Runs without an announcement, then gives the timer a full interval; for example,
            // intervalMin 15 gives 900 seconds.
            finishCycle(server, false);
            state.secondsLeft = state.intervalMin * 60;
        }
        // Cleared after finishCycle, so invasions can start in later cycles.
        initialRun = false;

        // Saves before Invasions.onStart, so the initialized flags are stored even if that call
        // fails.
        state.save(file);
        Invasions.onStart(server);
    }

    /**
     * Invasions stop first. The state is saved only when the mod was active and a file path was
     * set, and then all shared sets are cleared.
     */
    public static void stop() {
        Invasions.onStop();
        if (active && file != null) state.save(file);
        bar = null;
        active = false;
        activeRealms.clear();
        queue.clear();
    }

    /**
     * Does nothing until start has activated the mod and created the bar.
     */
    public static void tick(MinecraftServer server) {
        if (!active || bar == null) return;

        // Descuenta los enfriamientos de viaje y avanza las invasiones
        cooldown.replaceAll((k, v) -> v - 1);
        // Decrement first, then removal: an entry put at 60 is gone after 60 calls.
        cooldown.values().removeIf(v -> v <= 0);
        Invasions.tick(server);

        // Una renovación/destrucción por tick
        Task t = queue.poll();
        // Running one task per call spreads a cycle over several ticks; for example, 10 renewable
        // chunks plus 2 doomed chunks take 12 calls.
        if (t != null) {
            try {
                // Exceptions are caught so that one failing chunk does not stop the rest of the
                // queue.
                if (t.destroy()) destroyChunk(server, t.realm(), ChunkPos.getX(t.chunk()), ChunkPos.getZ(t.chunk()));
                else regenerateChunk(server, t.realm(), ChunkPos.getX(t.chunk()), ChunkPos.getZ(t.chunk()), false);
            } catch (Exception e) {
                ZentaZo.LOGGER.error("[ZentaZo] Fallo al renovar/destruir un chunk", e);
            }
            // finishCycle fires only when this poll emptied the queue, which is once per drained
            // cycle.
            if (queue.isEmpty()) finishCycle(server, true);
        }

        // El resto corre una vez por segundo
        if (++tickCounter < 20) return;
        // Everything below runs once every 20 calls.
        tickCounter = 0;

        // Adds every online player each second, so players who join later also see the bar.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) bar.addPlayer(p);
        doomedParticles(server);

        // While paused, secondsLeft keeps its value and the countdown waits.
        if (state.running) {
            state.secondsLeft--;
            int s = state.secondsLeft;
            if (s == 60) broadcast(server, Component.literal(
                    "Los chunks se renuevan en 1 minuto. ¡Recoge tus cosas!").withStyle(ChatFormatting.YELLOW));
            if (s == 30) broadcast(server, Component.literal(
                    "Los chunks se renuevan en 30 segundos.").withStyle(ChatFormatting.YELLOW));
            // During the last ten seconds each player gets an action-bar warning and a click sound
            // every second.
            if (s >= 1 && s <= 10) {
                for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                    p.displayClientMessage(Component.literal("⚠ Renovación en " + s + " s")
                            .withStyle(ChatFormatting.RED), true);
                    p.playNotifySound(SoundEvents.NOTE_BLOCK_HAT.value(), SoundSource.MASTER, 1f, 1.5f);
                }
            }
            // Uses <= 0, not == 0, so a value already below zero still starts the cycle.
            if (s <= 0) startCycle(server);
        }

        // The bar is refreshed every second, whether the cycle is running or paused.
        updateBar();

        // Saves about once a minute, counted in seconds of run time.
        if (++saveCounter % 60 == 0) state.save(file);
    }

    /**
     * Traders are removed first. Doomed chunks leave the chunk map before chooseMapping, so they
     * are not in the land-search footprint and are not regenerated.
     */
    static void startCycle(MinecraftServer server) {
        removeTraders(server);
        for (RealmType t : activeRealms) {
            CycleState.RealmState rs = state.realm(t);
            // A copy is taken because the doomed set is cleared before the loop runs.
            List<Long> doomedNow = new ArrayList<>(rs.doomed);
            rs.doomed.clear();
            for (long k : doomedNow) {
                // Removing the chunk now makes isRenewable false for it, so neighbours regenerated
                // later in this cycle seal their edges toward it.
                rs.chunks.remove(k);
                // Destroy tasks are queued before any regenerate task, so they run first.
                queue.add(new Task(t, k, true));
            }
        }
        for (RealmType t : activeRealms) {
            try {
                // A failed choice is only logged; the chunks are still queued and are copied with
                // the previous mapping.
                chooseMapping(server, t, null, false);
            } catch (Exception e) {
                ZentaZo.LOGGER.error("[ZentaZo] Fallo al elegir la zona de origen de " + t.id, e);
            }
            // Every remaining renewable chunk is queued for copying, without the tree requirement.
            for (long k : state.realm(t).chunks.keySet()) queue.add(new Task(t, k, false));
        }
        // The timer restarts right away, so the next countdown runs while the queue drains.
        state.secondsLeft = state.intervalMin * 60;
        state.save(file);
    }

    /**
     * Maps the remaining seconds to progress; Math.max(1, ...) avoids dividing by zero when
     * intervalMin is 0.
     */
    static void updateBar() {
        if (bar == null) return;
        int total = Math.max(1, state.intervalMin * 60);
        int s = Math.max(0, state.secondsLeft);
        // For example, 450 seconds left of 900 gives a progress of 0.5.
        bar.setProgress(Math.min(1f, (float) s / total));
        if (!state.running) {
            bar.setName(Component.literal("ZentaZo en pausa (/zentazo)"));
            bar.setColor(BossEvent.BossBarColor.WHITE);
        } else {
            // For example, 125 seconds is shown as "2m 5s".
            bar.setName(Component.literal("Chunks renovables en " + (s / 60) + "m " + (s % 60) + "s  (/zentazo)"));
            // Turns red during the last minute (60 seconds or fewer).
            bar.setColor(s <= 60 ? BossEvent.BossBarColor.RED : BossEvent.BossBarColor.GREEN);
        }
    }

    /**
     * The zentazo_started flag in the player's persistent data makes the island teleport happen
     * only on the first login while the mod is active.
     */
    public static void onLogin(ServerPlayer p) {
        if (!active) return;
        if (bar != null) bar.addPlayer(p);
        CompoundTag data = p.getPersistentData();
        if (!data.getBoolean("zentazo_started")) {
            data.putBoolean("zentazo_started", true);
            // The flag is written before the teleport.
            sendToIsland(p);
        }
    }

    /**
     * Moves the player to a standing point in chunk (0, 0) of the overworld realm and sets that
     * point as the overworld respawn.
     */
    public static void sendToIsland(ServerPlayer p) {
        ServerLevel play = level(p.server, RealmType.OVERWORLD);
        Vec3 pos = findSurface(play, 0, 0);
        p.teleportTo(play, pos.x, pos.y, pos.z, p.getYRot(), p.getXRot());
        p.setRespawnPosition(Level.OVERWORLD, BlockPos.containing(pos), 0f, true, false);
    }

    static void broadcast(MinecraftServer server, Component msg) {
        server.getPlayerList().broadcastSystemMessage(
                Component.literal("[ZentaZo] ").withStyle(ChatFormatting.GOLD).append(msg), false);
    }

    /**
     * Only Nether-to-Overworld travel is intercepted, and only when both realms are active; all
     * other travel passes through.
     */
    public static void onTravel(EntityTravelToDimensionEvent e) {
        if (bypassTravel || !isActive(RealmType.OVERWORLD) || !isActive(RealmType.NETHER)) return;
        Entity ent = e.getEntity();
        // Only entities in a server level are handled.
        if (!(ent.level() instanceof ServerLevel from)) return;

        // Vuelta del Nether: lo redirigimos a nuestra isla en vez del mundo aleatorio
        if (from.dimension() == Level.NETHER && e.getDimension() == Level.OVERWORLD) {
            // The default trip is cancelled even during cooldown, so the random overworld
            // destination is never used.
            e.setCanceled(true);
            if (cooldown.containsKey(ent.getUUID())) return;
            // The entity is locked out for 60 calls of tick before it can be redirected again.
            cooldown.put(ent.getUUID(), 60);
            MinecraftServer server = from.getServer();
            // Deferred with server.execute, so the dimension change runs after the event handler
            // has returned.
            server.execute(() -> {
                // The entity may have died or been removed before the deferred task runs.
                if (!ent.isAlive()) return;
                ServerLevel dest = level(server, RealmType.OVERWORLD);
                Vec3 pos = findSurface(dest, 0, 0);
                // Raised around changeDimension so that any travel event fired by this change
                // returns early from onTravel. The finally block lowers it even if the change
                // throws.
                bypassTravel = true;
                try {
                    ent.changeDimension(new DimensionTransition(dest, pos, Vec3.ZERO,
                            ent.getYRot(), ent.getXRot(), DimensionTransition.DO_NOTHING));
                } finally {
                    bypassTravel = false;
                }
            });
        }
    }

    /**
     * Called at the end of start's first build and whenever tick empties the queue. It rolls for a
     * trader, may start an invasion (not on the initial run), announces, and saves.
     */
    static void finishCycle(MinecraftServer server, boolean announce) {
        maybeSpawnTrader(server);
        if (!initialRun) Invasions.maybeStartRandom(server);
        if (announce) broadcast(server, Component.literal("¡Chunks renovados!").withStyle(ChatFormatting.YELLOW));
        state.save(file);
    }

    /**
     * Returns null on success, otherwise the message for the first check that failed. The checks
     * are: realm active, expandable, not already renewable, next to a renewable chunk, and under
     * the chunk limit.
     */
    public static String tryExpand(MinecraftServer server, RealmType realm, int cx, int cz) {
        if (!isActive(realm)) return "Este reino no usa ZentaZo.";
        if (!realm.expandable) return "En este reino no se pueden añadir más chunks.";
        CycleState.RealmState rs = state.realm(realm);
        if (rs.isRenewable(cx, cz)) return "Ese chunk ya es renovable.";
        // Only the four side neighbours count; a diagonal neighbour does not.
        boolean adjacent = rs.isRenewable(cx + 1, cz) || rs.isRenewable(cx - 1, cz)
                || rs.isRenewable(cx, cz + 1) || rs.isRenewable(cx, cz - 1);
        if (!adjacent) return "Solo puede colocarse en un chunk vacío adyacente a un chunk renovable.";
        // The limit comes from Config.MAX_CHUNKS and counts the chunks already in the map.
        if (rs.chunks.size() >= Config.MAX_CHUNKS.get())
            return "Límite de chunks renovables alcanzado (" + Config.MAX_CHUNKS.get() + ").";

        ServerLevel play = level(server, realm);
        // An empty biome marks the chunk until regenerateChunk records the real one.
        rs.chunks.put(ChunkPos.asLong(cx, cz), "");
        play.setChunkForced(cx, cz, true);

        // Sin zona de origen todavía: se elige una y se renuevan todos; si no, se copia la actual
        if (rs.sharedBiome.isEmpty()) {
            // With no shared biome yet, a mapping is chosen with the new chunk already in the
            // footprint, and every chunk is queued for copying.
            chooseMapping(server, realm, null, false);
            for (long k : rs.chunks.keySet()) queue.add(new Task(realm, k, false));
        } else {
            // Otherwise only the new chunk is copied, at the realm's current offset.
            regenerateChunk(server, realm, cx, cz, false);
        }

        // The ring goes around the new chunk and skips any block that lies inside a renewable
        // chunk.
        if (realm == RealmType.OVERWORLD) placeRingAround(play, cx, cz);
        state.save(file);
        broadcast(server, Component.literal("¡Chunk de expansión activado en ("
                + cx + ", " + cz + ")! Ahora hay " + rs.chunks.size() + " chunks renovables en este reino.")
                .withStyle(ChatFormatting.GREEN));
        return null;
    }

    /**
     * Only marks the chunk; startCycle and destroyChunk do the removal. Returns null on success,
     * and the home chunk is always refused.
     */
    public static String tryContract(MinecraftServer server, RealmType realm, int cx, int cz) {
        if (!isActive(realm)) return "Este reino no usa ZentaZo.";
        CycleState.RealmState rs = state.realm(realm);
        if (!rs.isRenewable(cx, cz)) return "Solo puede usarse sobre un chunk renovable.";
        if (cx == realm.homeCx && cz == realm.homeCz)
            return "El chunk original no puede destruirse.";
        long k = ChunkPos.asLong(cx, cz);
        if (rs.doomed.contains(k)) return "Ese chunk ya está marcado para destruirse.";
        rs.doomed.add(k);
        state.save(file);
        broadcast(server, Component.literal("El chunk (" + cx + ", " + cz
                + ") se destruirá en la próxima renovación.").withStyle(ChatFormatting.RED));
        return null;
    }

    /** Humo sobre los chunks marcados, para avisar de un vistazo. */
    static void doomedParticles(MinecraftServer server) {
        // Called once a second from tick; realms with nothing doomed are skipped.
        for (RealmType t : activeRealms) {
            CycleState.RealmState rs = state.realm(t);
            if (rs.doomed.isEmpty()) continue;
            ServerLevel lv = level(server, t);
            for (long k : rs.doomed) {
                int ox = ChunkPos.getX(k) * 16;
                int oz = ChunkPos.getZ(k) * 16;
                // findSurface takes chunk coordinates, while ox and oz are block coordinates.
                Vec3 p = findSurface(lv, ChunkPos.getX(k), ChunkPos.getZ(k));
                // Sends 40 smoke particles spread 7 blocks horizontally and 2 vertically around
                // the chunk centre, one block above the surface found there.
                lv.sendParticles(ParticleTypes.SMOKE, ox + 8, p.y + 1, oz + 8, 40, 7, 2, 7, 0.02);
            }
        }
    }

    /** Si el mercader anterior sigue vivo no hace nada; si no, tira el dado para uno nuevo. */
    static void maybeSpawnTrader(MinecraftServer server) {
        // A trader whose entity is still alive in the overworld blocks a new roll.
        ServerLevel play = level(server, RealmType.OVERWORLD);
        if (!state.traderUuid.isEmpty()) {
            try {
                Entity e = play.getEntity(UUID.fromString(state.traderUuid));
                if (e != null && e.isAlive()) return;
            } catch (IllegalArgumentException ignored) {
                // UUID no válido: se descarta
            }
            // Cleared when the trader is gone, dead, not found, or has an unreadable UUID.
            state.traderUuid = "";
        }
        // traderChance is a percentage; for example, 25 means nextInt(100) must fall in 0..24,
        // which happens 25% of the time.
        if (RNG.nextInt(100) >= state.traderChance) return;
        // War and expansion traders are equally likely.
        spawnTrader(server, RNG.nextBoolean());
    }

    /** Quita todos los mercaderes al empezar un ciclo. */
    static void removeTraders(MinecraftServer server) {
        // Finds traders by the cc_trader tag, not by the stored UUID.
        ServerLevel play = level(server, RealmType.OVERWORLD);
        List<Entity> found = new ArrayList<>();
        // Matches are collected first and discarded in a second loop, so the entity iteration is
        // not changed while it runs.
        for (Entity e : play.getAllEntities())
            if (e.getTags().contains("cc_trader")) found.add(e);
        for (Entity e : found) e.discard();
        state.traderUuid = "";
    }

    /**
     * Places a villager on a random renewable overworld chunk. It returns false only when the
     * villager could not be created.
     */
    public static boolean spawnTrader(MinecraftServer server, boolean war) {
        ServerLevel play = level(server, RealmType.OVERWORLD);
        List<Long> keys = new ArrayList<>(state.realm(RealmType.OVERWORLD).chunks.keySet());
        long k = keys.get(RNG.nextInt(keys.size()));
        int cx = ChunkPos.getX(k), cz = ChunkPos.getZ(k);
        Vec3 pos = findSurface(play, cx, cz);

        Villager v = EntityType.VILLAGER.create(play);
        if (v == null) return false;
        v.moveTo(pos.x, pos.y, pos.z, RNG.nextFloat() * 360f, 0f);
        // The profession follows the trader kind, and the level is set to 2.
        v.setVillagerData(v.getVillagerData()
                .setProfession(war ? VillagerProfession.WEAPONSMITH : VillagerProfession.MASON)
                .setLevel(2));
        v.setCustomName(war
                ? Component.literal("Mercader de guerra").withStyle(ChatFormatting.RED)
                : Component.literal("Mercader de expansión").withStyle(ChatFormatting.GOLD));
        v.setCustomNameVisible(true);
        // Persistent, invulnerable and tagged, so removeTraders can find it at the next cycle.
        v.setPersistenceRequired();
        v.setInvulnerable(true);
        v.addTag("cc_trader");

        MerchantOffers offers = v.getOffers();
        // Clears the default offers before adding the custom ones.
        offers.clear();
        if (war) {
            // Pancartas de temas distintos, casi siempre baratas
            List<InvasionTheme> themes = new ArrayList<>(List.of(InvasionTheme.values()));
            Collections.shuffle(themes, RNG);
            // Never more offers than there are themes, so each banner has a different theme.
            int n = Math.min(Config.BANNER_OFFERS.get(), themes.size());
            for (int i = 0; i < n; i++) {
                int r = RNG.nextInt(100);
                // Price from one roll: 0–49 gives 1 (50%), 50–84 gives 2 (35%), and 85–99 gives 3
                // (15%).
                int price = r < 50 ? 1 : (r < 85 ? 2 : 3);
                offers.add(WarBanner.offer(themes.get(i), price));
            }
        } else {
            // One offer for each SpecialBlock value.
            for (SpecialBlock sb : SpecialBlock.values()) offers.add(sb.offer());
        }

        play.addFreshEntity(v);
        // Stored so that maybeSpawnTrader can tell whether this trader is still alive.
        state.traderUuid = v.getUUID().toString();
        broadcast(server, Component.literal(war ? "Ha aparecido un Mercader de guerra" : "Ha aparecido un Mercader de expansión")
                .append(Component.literal(" en el chunk (" + cx + ", " + cz + ").")).withStyle(war ? ChatFormatting.RED : ChatFormatting.GOLD));
        return true;
    }

    /** Repite el bioma actual con probabilidad repeatPct; si no, uno al azar del reino. */
    static String pickBiome(RealmType realm, String current) {
        // For example, repeatPct 30 keeps the current biome 30% of the time; the random pick can
        // also land on the current biome.
        if (current != null && !current.isEmpty() && RNG.nextInt(100) < state.repeatPct) return current;
        return realm.biomes[RNG.nextInt(realm.biomes.length)];
    }

    /**
     * Renueva un chunk tomándolo del MISMO lugar de la dimensión de origen. Todos los chunks
     * de un reino comparten una sola zona y un solo bioma, así el interior coincide sin costuras.
     * Con requireTree, si el chunk del Overworld sale sin árboles se planta uno.
     */
    static void regenerateChunk(MinecraftServer server, RealmType realm, int cx, int cz, boolean requireTree) {
        // Copies using whatever mapping is stored; it does not choose a new one.
        CycleState.RealmState rs = state.realm(realm);
        ServerLevel play = level(server, realm);
        // The source level is keyed by the realm's shared biome.
        ServerLevel srcLevel = server.getLevel(realm.sourceKey(rs.sharedBiome));
        if (srcLevel == null) {
            ZentaZo.LOGGER.error("[ZentaZo] No existe la dimension de origen '{}{}'", realm.dimPrefix, rs.sharedBiome);
            return;
        }
        // Destination (cx, cz) copies source (srcX+cx, srcZ+cz), so neighbouring chunks stay
        // neighbours. For example, srcX = -37 and cx = 1 read source x = -36.
        LevelChunk src = srcLevel.getChunk(rs.srcX + cx, rs.srcZ + cz);
        paste(server, realm, play, src, rs.sharedBiome, requireTree, cx, cz);
        // Records the biome only after paste returns.
        rs.chunks.put(ChunkPos.asLong(cx, cz), rs.sharedBiome);
    }

    /** Decide bioma nuevo y zona de origen para todos los chunks del reino. */
    static void chooseMapping(MinecraftServer server, RealmType realm, String forcedBiome, boolean requireTree) {
        // Chooses the biome and offset that every later regenerateChunk uses for this realm.
        CycleState.RealmState rs = state.realm(realm);
        // A forced biome overrides pickBiome; start uses this for the first biome.
        String biome = forcedBiome != null ? forcedBiome : pickBiome(realm, rs.sharedBiome);
        ServerLevel srcLevel = server.getLevel(realm.sourceKey(biome));
        // Returns with the previous biome and offset unchanged.
        if (srcLevel == null) {
            ZentaZo.LOGGER.error("[ZentaZo] No existe la dimension de origen '{}{}'", realm.dimPrefix, biome);
            return;
        }
        // The footprint is the current set of renewable chunks; startCycle removes doomed chunks
        // before calling this.
        List<int[]> footprint = new ArrayList<>();
        for (long k : rs.chunks.keySet()) footprint.add(new int[] {ChunkPos.getX(k), ChunkPos.getZ(k)});

        int[] off = {0, 0};
        int attempts = requireTree ? TREE_ATTEMPTS : 1;
        for (int i = 0; i < attempts; i++) {
            off = findLandOffset(srcLevel, realm, footprint);
            // The tree is checked on the home chunk's source at this offset, which loads that
            // source chunk. Without requireTree the loop runs once.
            if (!requireTree || hasTree(srcLevel.getChunk(off[0] + realm.homeCx, off[1] + realm.homeCz))) break;
        }
        // Biome and offset are stored together, so the pair always matches.
        rs.sharedBiome = biome;
        rs.srcX = off[0];
        rs.srcZ = off[1];
    }

    /**
     * ¿Es tierra? Con suelo tipo Nether busca un bloque sólido sin fluido y con aire encima;
     * si no, compara la altura del fondo con el nivel del mar.
     */
    static boolean isLand(ChunkGenerator gen, ServerLevel lv, RandomState rs, RealmType realm, int x, int z, int sea) {
        // Nether-style floors scan y 36 to 99 for a solid block without fluid that has air above
        // it.
        if (realm.netherFloor) {
            NoiseColumn col = gen.getBaseColumn(x, z, lv, rs);
            for (int y = 36; y < 100; y++) {
                BlockState b = col.getBlock(y);
                if (!b.isAir() && b.getFluidState().isEmpty() && col.getBlock(y + 1).isAir()) return true;
            }
            return false;
        }
        // The column is land when the ocean-floor height is at least two above sea level; for
        // example, sea level 63 needs 65 or more.
        int h = gen.getBaseHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG, lv, rs);
        return h > sea + 1;
    }

    /** Busca un desplazamiento en la dimensión de origen donde la isla caiga sobre tierra, o lo más cerca posible. */
    static int[] findLandOffset(ServerLevel srcLevel, RealmType realm, List<int[]> footprint) {
        // Uses the source generator's base heights and noise, so candidate columns need not be
        // generated.
        ServerChunkCache cache = srcLevel.getChunkSource();
        ChunkGenerator gen = cache.getGenerator();
        RandomState rs = cache.randomState();
        int sea = gen.getSeaLevel();

        // Menos intentos cuanto más grande es la isla
        int tries = Math.max(300, SEARCH_TRIES / Math.max(1, footprint.size()));
        // Falls back to offset (0, 0) if no candidate ever scored.
        int[] best = {0, 0};
        int bestBad = Integer.MAX_VALUE;
        for (int i = 0; i < tries; i++) {
            // Both axes are uniform in -250..250.
            int ox = RNG.nextInt(SEARCH_RADIUS * 2 + 1) - SEARCH_RADIUS;
            int oz = RNG.nextInt(SEARCH_RADIUS * 2 + 1) - SEARCH_RADIUS;
            // Counts non-land samples over the whole footprint, five per chunk.
            int bad = 0;
            outer:
            for (int[] c : footprint) {
                for (int[] pt : PTS) {
                    // Stops once this candidate reaches the best bad count, because it can no
                    // longer beat it.
                    if (!isLand(gen, srcLevel, rs, realm, (ox + c[0]) * 16 + pt[0], (oz + c[1]) * 16 + pt[1], sea) && ++bad >= bestBad) break outer;
                }
            }
            // The strict comparison keeps the earlier of two equal candidates.
            if (bad < bestBad) {
                bestBad = bad;
                best = new int[] {ox, oz};
            }
            // A fully land candidate ends the search at once.
            if (bad == 0) return best;
        }
        return best;
    }

    /**
     * Counts logs and leaves from y 50 up to min(max build height, 160) - 1 over the whole chunk.
     * Scattered blocks can pass as well as one tree.
     */
    static boolean hasTree(LevelChunk c) {
        ChunkPos cp = c.getPos();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int logs = 0, leaves = 0;
        int top = Math.min(c.getMaxBuildHeight(), 160);
        for (int y = 50; y < top; y++)
            for (int x = 0; x < 16; x++)
                for (int z = 0; z < 16; z++) {
                    BlockState s = c.getBlockState(p.set(cp.getMinBlockX() + x, y, cp.getMinBlockZ() + z));
                    if (s.is(BlockTags.LOGS)) logs++;
                    else if (s.is(BlockTags.LEAVES)) leaves++;
                }
        // Requires at least 3 logs and 6 leaves.
        return logs >= 3 && leaves >= 6;
    }

    /**
     * Si el chunk salió sin árboles, plantamos un roble pequeño:
     * 5 troncos y copa de 4 capas con hojas persistentes, solo donde hay aire.
     */
    static void plantTree(ServerLevel level, int cx, int cz) {
        // A fixed column inside the chunk, offset 11 in x and 10 in z.
        int x = cx * 16 + 11;
        int z = cz * 16 + 10;
        // MOTION_BLOCKING gives the first free y above the top blocking block, so the trunk starts
        // on the surface.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
        BlockState below = level.getBlockState(new BlockPos(x, y - 1, z));
        // Skips columns at the bottom of the world and columns over fluid.
        if (y <= level.getMinBuildHeight() + 1 || !below.getFluidState().isEmpty()) return;

        BlockState log = Blocks.OAK_LOG.defaultBlockState();
        BlockState leaves = Blocks.OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true);
        // The trunk fills y to y+4; leaves placed later never replace it because they go only into
        // air.
        for (int i = 0; i < 5; i++) level.setBlock(new BlockPos(x, y + i, z), log, 50);
        // Layers 3 and 4 use radius 2 without the four corners (21 cells). Layers 5 and 6 use
        // radius 1 (9 cells).
        for (int dy = 3; dy <= 6; dy++) {
            int r = dy <= 4 ? 2 : 1;
            for (int dx = -r; dx <= r; dx++)
                for (int dz = -r; dz <= r; dz++) {
                    if (dy <= 4 && Math.abs(dx) == r && Math.abs(dz) == r) continue;
                    BlockPos lp = new BlockPos(x + dx, y + dy, z + dz);
                    if (level.getBlockState(lp).isAir()) level.setBlock(lp, leaves, 50);
                }
        }
    }

    /** Entidades decorativas o efímeras que se descartan en vez de rescatarse. */
    static boolean isJunk(Entity e) {
        // Hanging decorations, armor stands, projectiles, primed TNT, falling blocks, displays,
        // interactions and markers are discarded by paste and destroyChunk instead of being moved.
        return e instanceof HangingEntity || e instanceof ArmorStand || e instanceof Projectile
                || e instanceof PrimedTnt || e instanceof FallingBlockEntity || e instanceof Display
                || e instanceof Interaction || e instanceof Marker;
    }

    // ---- copia del chunk de origen al de destino ----

    static void paste(MinecraftServer server, RealmType realm, ServerLevel play, LevelChunk src,
                      String biome, boolean ensureTree, int cx, int cz) {
        // Order matters: portals are scanned before overwrite, entities are collected before
        // blocks change, and block entities are loaded after setBlock has created them. The spawn
        // point is taken after the new terrain exists.
        LevelChunk dst = play.getChunk(cx, cz);
        int minY = play.getMinBuildHeight();
        int maxY = play.getMaxBuildHeight();
        int ox = cx * 16, oz = cz * 16;
        ChunkPos sp = src.getPos();

        // Antes de pegar: portales del chunk destino, para recrearlos después (no en el End)
        List<int[]> keptPortals = realm == RealmType.END ? List.of() : PortalKeeper.scan(dst, cx, cz, minY, maxY);

        // 1) Rescatamos jugadores y criaturas; lo decorativo o efímero se descarta
        AABB box = new AABB(ox, minY, oz, ox + 16, maxY, oz + 16);
        // Players are always rescued; other non-junk entities are rescued too.
        List<Entity> rescue = new ArrayList<>();
        // With no excluded entity and an always-true filter, this returns every entity in the
        // chunk's full-height box.
        for (Entity e : play.getEntities((Entity) null, box, e -> true)) {
            if (e instanceof ServerPlayer) rescue.add(e);
            else if (isJunk(e)) e.discard();
            else rescue.add(e);
        }

        // 2) Reemplazo bloque a bloque (con flag 50, sin efectos de física)
        int flags = 50;
        // Two mutable positions are reused for the whole copy to avoid allocating one per block.
        BlockPos.MutableBlockPos from = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos to = new BlockPos.MutableBlockPos();
        for (int y = minY; y < maxY; y++) {
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    from.set(sp.getMinBlockX() + x, y, sp.getMinBlockZ() + z);
                    to.set(ox + x, y, oz + z);
                    BlockState want = src.getBlockState(from);
                    // Writes only states that differ, which skips blocks that are already equal.
                    if (dst.getBlockState(to) != want) play.setBlock(to, want, flags);
                }
            }
        }

        // 3) Block entities (cofres, hornos, letreros…)
        RegistryAccess.Frozen registries = server.registryAccess();
        // Source block positions are mapped into the destination by their low four bits. For
        // example, x = -583 gives -583 & 15 = 9, so the target is ox+9.
        for (Map.Entry<BlockPos, BlockEntity> entry : src.getBlockEntities().entrySet()) {
            BlockPos p = entry.getKey();
            BlockEntity target = play.getBlockEntity(new BlockPos(ox + (p.getX() & 15), p.getY(), oz + (p.getZ() & 15)));
            // Skipped when the copied block has no block entity at the target.
            if (target == null) continue;
            try {
                // Serialized data from the source is loaded into the new target; a failure is
                // logged and the rest continue.
                CompoundTag tag = entry.getValue().saveWithFullMetadata(registries);
                target.loadWithComponents(tag, registries);
                target.setChanged();
            } catch (Exception ex) {
                ZentaZo.LOGGER.warn("[ZentaZo] No se pudo copiar un block entity: {}", ex.toString());
            }
        }

        // 4) Los bordes con chunks no renovables se sellan con cristal donde hay fluidos,
        //    para que el agua y la lava no se derramen al vacío.
        sealEdges(play, realm, dst, cx, cz);

        // 5) Recreamos los portales que había en el chunk
        PortalKeeper.restore(play, keptPortals);

        // 6) Bioma del chunk
        Holder<Biome> holder = server.registryAccess().registryOrThrow(Registries.BIOME)
                .getHolderOrThrow(ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(biome)));
        // The lambda ignores the coordinates, so every biome cell in the chunk gets the one
        // holder.
        dst.fillBiomesFromNoise((x, y, z, r) -> holder, play.getChunkSource().randomState().sampler());
        dst.setUnsaved(true);
        // Resent so that clients see the new biome.
        play.getChunkSource().chunkMap.resendBiomesForChunks(List.of(dst));

        // A tree is planted only when requested, only in the overworld, and only if the copy has
        // none.
        if (ensureTree && realm == RealmType.OVERWORLD && !hasTree(dst)) plantTree(play, cx, cz);

        // 7) Punto seguro de este chunk; en el chunk inicial del Overworld también es el spawn
        Vec3 spawn = findSurface(play, cx, cz);
        // The overworld home chunk also sets the world spawn and every online player's respawn
        // point.
        if (realm == RealmType.OVERWORLD && cx == realm.homeCx && cz == realm.homeCz) {
            play.setDefaultSpawnPos(BlockPos.containing(spawn), 0f);
            for (ServerPlayer p : server.getPlayerList().getPlayers())
                p.setRespawnPosition(Level.OVERWORLD, BlockPos.containing(spawn), 0f, true, false);
        }

        // 8) Recolocamos lo rescatado en el punto seguro
        for (Entity e : rescue) {
            // Every rescued entity goes to the same point. Players are moved through their
            // connection; other entities are moved and stopped.
            if (e instanceof ServerPlayer player) {
                player.connection.teleport(spawn.x, spawn.y, spawn.z, player.getYRot(), player.getXRot());
                player.resetFallDistance();
            } else {
                e.moveTo(spawn.x, spawn.y, spawn.z);
                e.setDeltaMovement(Vec3.ZERO);
                e.resetFallDistance();
            }
        }
    }

    /** Vacía un chunk, le pone el bioma exterior del reino y deja de ser renovable. */
    static void destroyChunk(MinecraftServer server, RealmType realm, int cx, int cz) {
        // Runs from the queue after startCycle has already removed the chunk from the map.
        CycleState.RealmState rs = state.realm(realm);
        ServerLevel play = level(server, realm);
        LevelChunk c = play.getChunk(cx, cz);
        int minY = play.getMinBuildHeight();
        int maxY = play.getMaxBuildHeight();
        int ox = cx * 16, oz = cz * 16;
        // The evacuation point in the home chunk is computed before this chunk is cleared.
        Vec3 home = findSurface(play, realm.homeCx, realm.homeCz);

        // Evacuamos jugadores y criaturas al chunk inicial
        AABB box = new AABB(ox, minY, oz, ox + 16, maxY, oz + 16);
        // Same split as in paste: players and creatures go home, and junk is discarded.
        for (Entity e : play.getEntities((Entity) null, box, e -> true)) {
            if (e instanceof ServerPlayer sp) {
                sp.connection.teleport(home.x, home.y, home.z, sp.getYRot(), sp.getXRot());
                sp.resetFallDistance();
            } else if (isJunk(e)) e.discard();
            else {
                e.moveTo(home.x, home.y, home.z);
                e.setDeltaMovement(Vec3.ZERO);
                e.resetFallDistance();
            }
        }

        // Todo a aire, incluido agua, lava y roca base
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = minY; y < maxY; y++)
            for (int x = 0; x < 16; x++)
                for (int z = 0; z < 16; z++) {
                    p.set(ox + x, y, oz + z);
                    // Every non-air block becomes air, whatever it was.
                    if (!c.getBlockState(p).isAir()) play.setBlock(p, air, 50);
                }
        Holder<Biome> outside = server.registryAccess().registryOrThrow(Registries.BIOME)
                .getHolderOrThrow(ResourceKey.create(Registries.BIOME,
                        ResourceLocation.withDefaultNamespace(realm.outsideBiome)));
        // Every biome cell becomes the realm's outside biome.
        c.fillBiomesFromNoise((x, y, z, r) -> outside, play.getChunkSource().randomState().sampler());
        c.setUnsaved(true);
        play.getChunkSource().chunkMap.resendBiomesForChunks(List.of(c));
        // Unforced, matching the forcing done in start and tryExpand.
        play.setChunkForced(cx, cz, false);
        rs.chunks.remove(ChunkPos.asLong(cx, cz));
        // Removed from both collections, so the chunk is gone even if it was still in doomed.
        rs.doomed.remove(ChunkPos.asLong(cx, cz));
        // The overworld stone ring is restored wherever this chunk borders remaining renewable
        // chunks.
        if (realm == RealmType.OVERWORLD) placeRingIn(play, cx, cz);
    }

    /** Anillo de piedra a y=64 alrededor de cada chunk renovable del Overworld. */
    public static void placeRing(ServerLevel level) {
        // Places the ring around every current renewable chunk.
        CycleState.RealmState rs = state.realm(RealmType.OVERWORLD);
        for (long k : rs.chunks.keySet()) placeRingAround(level, ChunkPos.getX(k), ChunkPos.getZ(k));
    }

    /**
     * Covers 4 blocks beyond each side of the chunk: x from ox-4 to ox+19, which is 24 columns.
     */
    static void placeRingAround(ServerLevel level, int cx, int cz) {
        CycleState.RealmState rs = state.realm(RealmType.OVERWORLD);
        BlockState stone = Blocks.STONE.defaultBlockState();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int ox = cx * 16, oz = cz * 16;
        for (int x = ox - 4; x <= ox + 19; x++)
            for (int z = oz - 4; z <= oz + 19; z++) {
                // Shifting right by 4 floors toward negative infinity; for example, -4 >> 4 = -1,
                // so blocks are matched to the right chunk.
                if (rs.isRenewable(x >> 4, z >> 4)) continue;
                p.set(x, 64, z);
                // Stone is placed only at y=64 and only into air.
                if (level.getBlockState(p).isAir()) level.setBlock(p, stone, 50);
            }
    }

    /** Repone el anillo en un chunk que ha dejado de ser renovable. */
    static void placeRingIn(ServerLevel level, int cx, int cz) {
        // Works only inside the given chunk and leaves the rest of the ring alone.
        CycleState.RealmState rs = state.realm(RealmType.OVERWORLD);
        BlockState stone = Blocks.STONE.defaultBlockState();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = cx * 16; x < cx * 16 + 16; x++)
            for (int z = cz * 16; z < cz * 16 + 16; z++) {
                boolean near = false;
                for (long k : rs.chunks.keySet()) {
                    int kx = ChunkPos.getX(k) * 16, kz = ChunkPos.getZ(k) * 16;
                    // Uses the same 4-block band as placeRingAround, checking each of the 256
                    // columns against every renewable chunk.
                    if (x >= kx - 4 && x <= kx + 19 && z >= kz - 4 && z <= kz + 19) { near = true; break; }
                }
                if (!near) continue;
                p.set(x, 64, z);
                if (level.getBlockState(p).isAir()) level.setBlock(p, stone, 50);
            }
    }

    /**
     * Cierra con cristal los bordes hacia chunks no renovables donde hay un fluido,
     * o un hueco junto a un fluido, para que el agua y la lava no se derramen al vacío.
     */
    static void sealEdges(ServerLevel level, RealmType realm, LevelChunk dst, int cx, int cz) {
        // Sealing is decided per side from the current renewable set.
        CycleState.RealmState rs = state.realm(realm);
        int minY = level.getMinBuildHeight();
        int maxY = level.getMaxBuildHeight();
        int ox = cx * 16, oz = cz * 16;
        // A side is sealed only when the neighbour on that side is not renewable.
        boolean sealW = !rs.isRenewable(cx - 1, cz);
        boolean sealE = !rs.isRenewable(cx + 1, cz);
        boolean sealN = !rs.isRenewable(cx, cz - 1);
        boolean sealS = !rs.isRenewable(cx, cz + 1);

        // Primero se recogen las posiciones y luego se coloca el cristal,
        // para que el cristal ya puesto no altere la comprobación.
        List<BlockPos> seal = new ArrayList<>();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = minY; y < maxY; y++)
            for (int x = 0; x < 16; x++)
                for (int z = 0; z < 16; z++) {
                    // Only columns on a sealed side are checked; a corner column counts for both
                    // of its sides.
                    boolean edge = (x == 0 && sealW) || (x == 15 && sealE) || (z == 0 && sealN) || (z == 15 && sealS);
                    if (!edge) continue;
                    BlockState s = dst.getBlockState(p.set(ox + x, y, oz + z));
                    // Fluid blocks on the edge are themselves replaced by glass.
                    if (!s.getFluidState().isEmpty()) {
                        // Fluido en el borde: se sustituye por cristal
                        seal.add(new BlockPos(ox + x, y, oz + z));
                    } else if (s.isAir() || s.canBeReplaced()) {
                        // Hueco junto a un fluido: también se sella
                        if (fluidAt(dst, ox, oz, x - 1, y, z) || fluidAt(dst, ox, oz, x + 1, y, z)
                                || fluidAt(dst, ox, oz, x, y, z - 1) || fluidAt(dst, ox, oz, x, y, z + 1)
                                || fluidAt(dst, ox, oz, x, y + 1, z)) seal.add(new BlockPos(ox + x, y, oz + z));
                    }
                }
        BlockState glass = Blocks.GLASS.defaultBlockState();
        // Glass is placed only after the scan, so placed glass cannot affect the checks.
        for (BlockPos sp : seal) level.setBlock(sp, glass, 50);
    }

    /** ¿Hay agua o lava en la celda (lx, y, lz) de este chunk? Fuera del chunk cuenta como no. */
    private static boolean fluidAt(LevelChunk c, int ox, int oz, int lx, int y, int lz) {
        // Cells outside the chunk's columns count as dry.
        if (lx < 0 || lx > 15 || lz < 0 || lz > 15) return false;
        // Heights outside the build range also count as dry.
        if (y < c.getMinBuildHeight() || y >= c.getMaxBuildHeight()) return false;
        return !c.getBlockState(new BlockPos(ox + lx, y, oz + lz)).getFluidState().isEmpty();
    }

    /**
     * Suelo seguro de una columna: fuera del Nether, la altura del heightmap; en el Nether,
     * bajando desde y=110, el primer hueco de 2 de aire sobre un bloque sólido sin fluido.
     */
    static int floorY(ServerLevel level, int x, int z) {
        // Outside the Nether, the heightmap height is returned as is.
        if (level.dimension() != Level.NETHER)
            return level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Scans from 110 down to 34 for two air blocks above a solid block without fluid, so the
        // Nether roof is skipped.
        for (int y = 110; y > 33; y--) {
            if (!level.getBlockState(p.set(x, y, z)).isAir()) continue;
            if (!level.getBlockState(p.set(x, y + 1, z)).isAir()) continue;
            BlockState below = level.getBlockState(p.set(x, y - 1, z));
            if (!below.isAir() && below.getFluidState().isEmpty()) return y;
        }
        // When nothing is found, returns the minimum build height, which findSurface treats as
        // unusable.
        return level.getMinBuildHeight();
    }

    /** Busca un punto seguro de pie cerca del centro del chunk. */
    static Vec3 findSurface(ServerLevel level, int cx, int cz) {
        // Searches outward from block (ox+8, oz+8), the chunk's centre.
        int ox = cx * 16, oz = cz * 16;
        // Rings grow from radius 0 to 7, so the column nearest the centre wins; at most 225
        // columns are tested.
        for (int r = 0; r <= 7; r++) {
            for (int dx = -r; dx <= r; dx++)
                for (int dz = -r; dz <= r; dz++) {
                    // Keeps only the ring's perimeter, so each column is tested once.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    int x = ox + 8 + dx, z = oz + 8 + dz;
                    int y = floorY(level, x, z);
                    // Rejects heights at or one above the bottom, which includes floorY's
                    // fallback.
                    if (y <= level.getMinBuildHeight() + 1) continue;
                    BlockState below = level.getBlockState(new BlockPos(x, y - 1, z));
                    // Accepts a column only over a solid block without fluid, standing at the
                    // block's centre.
                    if (below.getFluidState().isEmpty() && !below.isAir())
                        return new Vec3(x + 0.5, y, z + 0.5);
                }
        }
        // When no column qualifies, the centre is used, raised to at least the minimum build
        // height + 2.
        int y = floorY(level, ox + 8, oz + 8);
        return new Vec3(ox + 8.5, Math.max(y, level.getMinBuildHeight() + 2), oz + 8.5);
    }
}
