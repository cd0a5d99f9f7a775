// Stand-in for the host (Minecraft 1.21.1), not the real class: the world's game rules (only the one the mod sets).
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

public class GameRules {
    public static final Key<IntegerValue> RULE_SPAWN_RADIUS = new Key<>("spawnRadius", 10);

    private final Map<Key<?>, IntegerValue> rules = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends IntegerValue> T getRule(Key<T> key) {
        return (T) rules.computeIfAbsent(key, k -> new IntegerValue(k.def));
    }

    public record Key<T>(String name, int def) {}

    public static class IntegerValue {
        private int value;

        IntegerValue(int value) { this.value = value; }

        public int get() { return value; }
        public void set(int v, MinecraftServer server) { value = v; }
    }
}
