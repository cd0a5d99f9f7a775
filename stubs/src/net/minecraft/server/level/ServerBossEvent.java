// Stand-in for the host (Minecraft 1.21.1), not the real class: a boss bar shown to a set of players.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) { super(name, color, overlay); }

    public void addPlayer(ServerPlayer p) {
        players.add(p);
        p.bossBars.add(this);
    }

    public void removePlayer(ServerPlayer p) {
        players.remove(p);
        p.bossBars.remove(this);
    }

    public void removeAllPlayers() {
        for (ServerPlayer p : Set.copyOf(players)) removePlayer(p);
    }

    public Set<ServerPlayer> getPlayers() { return players; }
}
