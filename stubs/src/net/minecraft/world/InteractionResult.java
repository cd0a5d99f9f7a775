// Stand-in for the host (Minecraft 1.21.1), not the real class: the outcome of a use.
package net.minecraft.world;

public enum InteractionResult { SUCCESS, CONSUME, PASS, FAIL }
