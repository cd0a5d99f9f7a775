// Stand-in for the host (Minecraft 1.21.1), not the real class: the attributes the mod reads.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    private Attributes() {}

    public static final Holder<Attribute> MAX_HEALTH = new Holder<>(null, new Attribute("max_health"));
}
