// Stand-in for the host (Minecraft 1.21.1), not the real class: an effect on an entity; duration -1 is permanent.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public record MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {}
