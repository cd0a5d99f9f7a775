/*
 * Defines a fixed catalogue of portal themes, each tied to a game structure. Each theme pairs a
 * short id with a display name, the realm the structure belongs to, a surface flag, a search
 * radius and one or more structure ids. From the short id, sourceKey and siteKey derive two
 * separate dimension keys in the zentazo namespace. byId turns a stored or typed id back into its
 * theme.
 */
package com.zentazo;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * Catálogo de portales temáticos. Cada tema tiene DOS claves de dimensión:
 *  - source (s_&lt;id&gt;)
 *  - site (t_&lt;id&gt;)
 */
public enum PortalTheme {

    // --- Overworld: superficie ---
    VILLAGE_PLAINS("village_plains", "Aldea de planicie", RealmType.OVERWORLD, true, 100, "minecraft:village_plains"),
    VILLAGE_DESERT("village_desert", "Aldea del desierto", RealmType.OVERWORLD, true, 100, "minecraft:village_desert"),
    VILLAGE_SAVANNA("village_savanna", "Aldea de sabana", RealmType.OVERWORLD, true, 100, "minecraft:village_savanna"),
    VILLAGE_SNOWY("village_snowy", "Aldea nevada", RealmType.OVERWORLD, true, 100, "minecraft:village_snowy"),
    VILLAGE_TAIGA("village_taiga", "Aldea de taiga", RealmType.OVERWORLD, true, 100, "minecraft:village_taiga"),
    PILLAGER_OUTPOST("pillager_outpost", "Puesto de saqueadores", RealmType.OVERWORLD, true, 120, "minecraft:pillager_outpost"),
    /**
     * Structure ids need not match the theme id; here desert_temple searches
     * minecraft:desert_pyramid.
     */
    DESERT_TEMPLE("desert_temple", "Piramide del desierto", RealmType.OVERWORLD, true, 120, "minecraft:desert_pyramid"),
    JUNGLE_TEMPLE("jungle_temple", "Templo de la jungla", RealmType.OVERWORLD, true, 120, "minecraft:jungle_pyramid"),
    IGLOO("igloo", "Igloo", RealmType.OVERWORLD, true, 120, "minecraft:igloo"),
    WITCH_HUT("witch_hut", "Cabana de bruja", RealmType.OVERWORLD, true, 120, "minecraft:swamp_hut"),
    MANSION("mansion", "Mansion del bosque", RealmType.OVERWORLD, true, 250, "minecraft:mansion"),

    // --- Overworld: subterraneo ---
    STRONGHOLD("stronghold", "Fortaleza", RealmType.OVERWORLD, false, 300, "minecraft:stronghold"),
    MINESHAFT("mineshaft", "Mina abandonada", RealmType.OVERWORLD, false, 120, "minecraft:mineshaft"),
    TRIAL_CHAMBERS("trial_chambers", "Camaras de prueba", RealmType.OVERWORLD, false, 200, "minecraft:trial_chambers"),
    ANCIENT_CITY("ancient_city", "Ciudad antigua", RealmType.OVERWORLD, false, 200, "minecraft:ancient_city"),

    // --- Nether ---
    FORTRESS("fortress", "Fortaleza del Nether", RealmType.NETHER, false, 150, "minecraft:fortress"),
    BASTION("bastion", "Resto de bastion", RealmType.NETHER, false, 150, "minecraft:bastion_remnant"),
    NETHER_RUIN("nether_ruin", "Portal en ruinas del Nether", RealmType.NETHER, false, 100, "minecraft:ruined_portal_nether"),

    // --- End ---
    END_CITY("end_city", "Ciudad del End", RealmType.END, false, 250, "minecraft:end_city");

    /**
     * Lowercase token used for lookups in byId and as the path suffix of both dimension keys, so
     * it must be unique across themes.
     */
    public final String id;
    public final String displayName;
    /**
     * Realm the structure comes from: OVERWORLD, NETHER or END across the listed themes.
     */
    public final RealmType realm;
    /**
     * True only for the overworld surface themes; the underground overworld, Nether and End themes
     * use false.
     */
    public final boolean surface;
    /**
     * Per-theme search radius, larger for rarer structures, such as 100 for villages and 300 for
     * the stronghold.
     */
    public final int searchRadius;
    /**
     * Ids in namespace:path form; each theme here passes exactly one, but the varargs constructor
     * accepts more.
     */
    public final String[] structures;

    /**
     * The varargs array is assigned straight to the field.
     */
    PortalTheme(String id, String displayName, RealmType realm, boolean surface, int searchRadius, String... structures) {
        this.id = id;
        this.displayName = displayName;
        this.realm = realm;
        this.surface = surface;
        this.searchRadius = searchRadius;
        this.structures = structures;
    }

    /**
     * A new key is built on each call. VILLAGE_PLAINS gives zentazo:s_village_plains. Ids must
     * stay valid resource paths or creation throws.
     */
    public ResourceKey<Level> sourceKey() {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("zentazo", "s_" + id));
    }

    /**
     * The t_ prefix keeps a theme's site key apart from its source key, for example
     * zentazo:t_village_plains.
     */
    public ResourceKey<Level> siteKey() {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("zentazo", "t_" + id));
    }

    /**
     * Scans values() in declaration order and returns the first theme whose id equals the
     * argument, so byId("igloo") gives IGLOO. An unknown id, a different case such as "IGLOO", or
     * null all return null, which callers must check.
     */
    public static PortalTheme byId(String id) {
        for (PortalTheme t : values()) {
            if (t.id.equals(id)) {
                return t;
            }
        }
        return null;
    }
}
