// Stand-in for the host (Minecraft 1.21.1), not the real class: a registry of ids to values.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> values = new LinkedHashMap<>();
    private final java.util.function.Supplier<T> defaultValue;

    /** defaultValue, when not null, answers for ids that are not registered. */
    public Registry(ResourceKey<? extends Registry<T>> key, java.util.function.Supplier<T> defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public T register(ResourceLocation id, T value) { values.put(id, value); return value; }

    /** The value, or the default (null if none) when the id is not registered. */
    public T get(ResourceLocation id) {
        T v = values.get(id);
        return v != null || defaultValue == null ? v : defaultValue.get();
    }

    public ResourceLocation getKey(T value) {
        for (Map.Entry<ResourceLocation, T> e : values.entrySet()) if (e.getValue() == value) return e.getKey();
        return null;
    }

    public Holder<T> getHolderOrThrow(ResourceKey<T> k) {
        T v = values.get(k.location());
        if (v == null) throw new IllegalStateException("Missing key in " + key.location() + ": " + k.location());
        return new Holder<>(k, v);
    }
}
