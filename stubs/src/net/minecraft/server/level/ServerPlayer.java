// Stand-in for the host (Minecraft 1.21.1), not the real class: a player on the server. What the player would
// see (chat, action bar) is kept in `seen` and handed to `display` (the example prints it).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    public final Set<ServerBossEvent> bossBars = new LinkedHashSet<>();
    public final List<String> seen = new ArrayList<>();
    public Consumer<String> display = System.out::println;
    private int permissionLevel;
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    private BlockPos respawnPosition;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level; }

    public void setPermissionLevel(int level) { permissionLevel = level; }
    public boolean hasPermissions(int level) { return permissionLevel >= level; }

    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(server, this); }

    /** To another level this goes through changeDimension, and its travel event. */
    public void teleportTo(ServerLevel dest, double x, double y, double z, float yRot, float xRot) {
        if (dest == level) moveTo(x, y, z, yRot, xRot);
        else changeDimension(new DimensionTransition(dest, new Vec3(x, y, z), Vec3.ZERO, yRot, xRot, DimensionTransition.DO_NOTHING));
    }

    public void setRespawnPosition(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean message) {
        // Angle, forced and message are ignored here; the host keeps the angle and the forced flag
        // and can tell the player that the spawn point was set.
        respawnDimension = dimension;
        respawnPosition = pos;
    }

    public BlockPos getRespawnPosition() { return respawnPosition; }

    private void show(String line) {
        seen.add(line);
        display.accept(line);
    }

    public void sendSystemMessage(Component message) { show("[chat] " + message.getString()); }

    @Override public void displayClientMessage(Component message, boolean overlay) {
        if (overlay) show("[barra de acción] " + message.getString());
        else sendSystemMessage(message);
    }

    /**
     * Plays nothing here; the host sends the sound to this player's client only.
     */
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {}
}
