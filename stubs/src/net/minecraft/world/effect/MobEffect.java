// Stand-in for the host (Minecraft 1.21.1), not the real class: a status effect.
package net.minecraft.world.effect;

public record MobEffect(String name) {}
