// Stand-in for the host (Minecraft 1.21.1), not the real class: the effects the mod gives.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    private MobEffects() {}

    public static final Holder<MobEffect> FIRE_RESISTANCE = new Holder<>(null, new MobEffect("fire_resistance"));
}
