// Stand-in for the host (Minecraft 1.21.1), not the real class: the game server. Starting posts
// RegisterCommandsEvent, loads the mods' SERVER configs and posts ServerStartedEvent; a tick runs the queued tasks
// and posts ServerTickEvent.Post; stopping posts ServerStoppingEvent. Levels stay in memory across a restart.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final GameRules gameRules = new GameRules();
    private final RegistryAccess.Frozen registryAccess = new RegistryAccess.Frozen();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private Commands commands = new Commands();

    public MinecraftServer(Path worldDir) { this.worldDir = worldDir; }

    /** Host side: adds a level while the world is built. */
    public void addLevel(ServerLevel level) { levels.put(level.dimension(), level); }

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public PlayerList getPlayerList() { return playerList; }
    public GameRules getGameRules() { return gameRules; }
    public RegistryAccess.Frozen registryAccess() { return registryAccess; }
    public Commands getCommands() { return commands; }
    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.relativePath()).normalize(); }

    /** No one hosts this server from a game client. */
    public boolean isSingleplayerOwner(GameProfile profile) { return false; }

    /** Runs the task on the server thread, at the next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Runs the tasks queued so far (as the server does between ticks). */
    public void runQueuedTasks() {
        for (int n = tasks.size(); n > 0; n--) tasks.poll().run();
    }

    /** configLoader loads the SERVER configs between the two events, as the host does. */
    public void start(Runnable configLoader) {
        commands = new Commands();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        configLoader.run();
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    public void tick() {
        runQueuedTasks();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerPlayer p : List.copyOf(playerList.getPlayers())) logout(p);
        tasks.clear();
    }

    /** The player joins in its level and PlayerLoggedInEvent is posted. */
    public void login(ServerPlayer p) {
        playerList.getPlayers().add(p);
        p.serverLevel().addFreshEntity(p);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
    }

    public void logout(ServerPlayer p) {
        playerList.getPlayers().remove(p);
        p.serverLevel().removeEntity(p);
        for (var bar : List.copyOf(p.bossBars)) bar.removePlayer(p);
    }
}
