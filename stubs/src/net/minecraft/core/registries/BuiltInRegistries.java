// Stand-in for the host (Minecraft 1.21.1), not the real class: the fixed registries the mod reads.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    /** An unknown id gives air, as a registry with a default value does. */
    public static final Registry<Item> ITEM = new Registry<>(ResourceKey.createRegistryKey(
            ResourceLocation.withDefaultNamespace("item")), () -> Items.AIR);
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>(ResourceKey.createRegistryKey(
            ResourceLocation.withDefaultNamespace("sound_event")), null);
}
