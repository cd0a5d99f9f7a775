// Stand-in for the host (Minecraft 1.21.1), not the real class: particle kinds (particles are not rendered here).
package net.minecraft.core.particles;

public final class ParticleTypes {
    private ParticleTypes() {}

    public static final ParticleOptions SMOKE = new ParticleOptions("smoke");

    public record ParticleOptions(String name) {}
}
