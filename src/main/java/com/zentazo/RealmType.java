package com.zentazo;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

/** Tipo de dimensión de un mundo paralelo. */
public enum RealmType {
    /**
     * The overworld prefix is "" and its source key is zentazo:<biome>. The Nether's "n_"
     * gives, for example, zentazo:n_crimson_forest.
     */
    OVERWORLD("overworld", Level.OVERWORLD, "overworld", "", 0, 0, true, false,
            "forest", "plains", new String[]{
            // Llanuras + variantes
            "plains", "sunflower_plains",
            // Bosques
            "forest", "flower_forest", "birch_forest", "old_growth_birch_forest", "dark_forest",
            // Taigas / nieve
            "taiga", "old_growth_pine_taiga", "old_growth_spruce_taiga",
            "snowy_plains", "ice_spikes", "snowy_taiga",
            // Sabanas
            "savanna", "savanna_plateau", "windswept_savanna",
            // Áridos
            "desert", "badlands", "eroded_badlands", "wooded_badlands",
            // Junglas
            "jungle", "sparse_jungle", "bamboo_jungle",
            // Pantanos
            "swamp", "mangrove_swamp",
            // Montaña / elevados
            "meadow", "cherry_grove", "grove", "snowy_slopes", "jagged_peaks", "frozen_peaks", "stony_peaks",
            "windswept_hills", "windswept_forest", "windswept_gravelly_hills",
            // Otros
            "mushroom_fields"}),
    NETHER("nether", Level.NETHER, "the_nether", "n_", 0, 0, true, true,
            "nether_wastes", "nether_wastes", new String[]{
            "nether_wastes", "soul_sand_valley", "crimson_forest",
            "warped_forest", "basalt_deltas"}),
    /**
     * The End island is centred at chunk (7, 0), not the origin, and it cannot be expanded.
     */
    END("end", Level.END, "the_end", "e_", 7, 0, false, false,
            "the_end", "the_end", new String[]{
            "the_end", "end_highlands", "end_midlands",
            "small_end_islands", "end_barrens"});

    public final String id;
    public final ResourceKey<Level> levelKey;
    public final ResourceKey<DimensionType> markerType;
    public final String dimPrefix;
    /** Centro de la isla del jugador (chunks). */
    public final int homeCx, homeCz;
    public final boolean expandable;
    /** true solo en el Nether. */
    public final boolean netherFloor;
    /** Bioma que recibe cada isla nueva (la primera). */
    public final String firstBiome;
    /** Bioma exterior de todas las celdas que NO son de la isla. */
    public final String outsideBiome;
    /**
     * These are bare biome names. Each one becomes a dimension key through sourceKey with
     * dimPrefix, so names must stay unique within a realm.
     */
    public final String[] biomes;

    RealmType(String id, ResourceKey<Level> levelKey, String markerPath, String dimPrefix,
              int homeCx, int homeCz, boolean expandable, boolean netherFloor,
              String firstBiome, String outsideBiome, String[] biomes) {
        this.id = id;
        this.levelKey = levelKey;
        // Every marker type lives in the zentazo namespace. For example, NETHER gives
        // zentazo:the_nether.
        this.markerType = ResourceKey.create(Registries.DIMENSION_TYPE,
                ResourceLocation.fromNamespaceAndPath("zentazo", markerPath));
        this.dimPrefix = dimPrefix;
        this.homeCx = homeCx;
        this.homeCz = homeCz;
        this.expandable = expandable;
        this.netherFloor = netherFloor;
        this.firstBiome = firstBiome;
        this.outsideBiome = outsideBiome;
        this.biomes = biomes;
    }

    /** Clave de la dimensión fuente para un bioma. */
    public ResourceKey<Level> sourceKey(String biome) {
        return ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("zentazo", dimPrefix + biome));
    }

    public static RealmType of(ResourceKey<Level> key) {
        // Returns null for any dimension key that is not one of the three realms.
        for (RealmType t : values()) if (t.levelKey.equals(key)) return t;
        return null;
    }
}
