// Stand-in for the host (Minecraft 1.21.1), not the real class: an entity attribute.
package net.minecraft.world.entity.ai.attributes;

public record Attribute(String name) {}
