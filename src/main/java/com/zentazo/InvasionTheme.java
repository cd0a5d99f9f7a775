/*
 * Defines the fixed set of invasion themes. Each one bundles a lookup id, a Spanish display name,
 * a chat color, a craft item, the mob types in its pool, a boss type and the chest loot table
 * paths for its structure. The constructor only stores these values, and byId maps a stored id
 * string back to its constant.
 */
package com.zentazo;

import net.minecraft.ChatFormatting;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/** Temática de invasión con su pool de mobs, jefe, ítem asociado y loot_tables de cofre. */
public enum InvasionTheme {
    /**
     * The iron golem appears both in the pool and as the boss here. This is one of two themes with
     * three loot tables; STRONGHOLD is the other.
     */
    VILLAGE("village", "Aldea", ChatFormatting.GREEN, Items.EMERALD,
            new EntityType<?>[]{EntityType.ZOMBIE, EntityType.ZOMBIE_VILLAGER, EntityType.IRON_GOLEM},
            EntityType.IRON_GOLEM, new String[]{"chests/village/village_weaponsmith",
                    "chests/village/village_armorer", "chests/village/village_toolsmith"}),
    PILLAGER_OUTPOST("pillager_outpost", "Puesto de saqueadores", ChatFormatting.DARK_RED, Items.CROSSBOW,
            new EntityType<?>[]{EntityType.PILLAGER, EntityType.VINDICATOR}, EntityType.RAVAGER,
            new String[]{"chests/pillager_outpost"}),
    MANSION("mansion", "Mansión del bosque", ChatFormatting.DARK_PURPLE, Items.DARK_OAK_PLANKS,
            new EntityType<?>[]{EntityType.VINDICATOR, EntityType.PILLAGER, EntityType.EVOKER}, EntityType.EVOKER,
            new String[]{"chests/woodland_mansion"}),
    DESERT_TEMPLE("desert_temple", "Templo del desierto", ChatFormatting.YELLOW, Items.SANDSTONE,
            new EntityType<?>[]{EntityType.HUSK, EntityType.SKELETON}, EntityType.HUSK,
            new String[]{"chests/desert_pyramid"}),
    JUNGLE_TEMPLE("jungle_temple", "Templo de la jungla", ChatFormatting.DARK_GREEN, Items.MOSSY_COBBLESTONE,
            new EntityType<?>[]{EntityType.SPIDER, EntityType.SKELETON, EntityType.CAVE_SPIDER}, EntityType.SPIDER,
            new String[]{"chests/jungle_temple"}),
    STRONGHOLD("stronghold", "Fortaleza", ChatFormatting.GRAY, Items.ENDER_EYE,
            new EntityType<?>[]{EntityType.SILVERFISH, EntityType.ZOMBIE, EntityType.SKELETON}, EntityType.ENDERMAN,
            new String[]{"chests/stronghold_corridor", "chests/stronghold_crossing",
                    "chests/stronghold_library"}),
    MINESHAFT("mineshaft", "Mina abandonada", ChatFormatting.GOLD, Items.RAIL,
            new EntityType<?>[]{EntityType.CAVE_SPIDER, EntityType.ZOMBIE, EntityType.SKELETON, EntityType.SPIDER},
            EntityType.SPIDER, new String[]{"chests/abandoned_mineshaft"}),
    /**
     * The loot array is empty rather than null, so code that loops over it for this theme simply
     * finds no tables.
     */
    WITCH_HUT("witch_hut", "Cabaña de bruja", ChatFormatting.DARK_AQUA, Items.SPIDER_EYE,
            new EntityType<?>[]{EntityType.WITCH}, EntityType.WITCH, new String[0]),  // la cabaña no tiene cofre
    IGLOO("igloo", "Iglú", ChatFormatting.AQUA, Items.SNOW_BLOCK,
            new EntityType<?>[]{EntityType.STRAY, EntityType.ZOMBIE}, EntityType.STRAY,
            new String[]{"chests/igloo_chest"});

    /**
     * byId matches this with exact, case-sensitive equals, so ids must stay unique across
     * constants.
     */
    public final String id;
    public final String displayName;
    public final ChatFormatting color;
    public final Item craftItem;
    public final EntityType<?>[] pool;
    public final EntityType<?> boss;
    /** loot_tables de cofre de la estructura. */
    public final String[] loot;

    /**
     * Stores every argument as given; the arrays are kept as the same references that were passed
     * in.
     */
    InvasionTheme(String id, String displayName, ChatFormatting color, Item craftItem,
                  EntityType<?>[] pool, EntityType<?> boss, String[] loot) {
        this.id = id;
        this.displayName = displayName;
        this.color = color;
        this.craftItem = craftItem;
        this.pool = pool;
        this.boss = boss;
        this.loot = loot;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose id equals the
     * argument, or null when none does. For example, byId("mansion") gives MANSION, while
     * "Mansion" or a null id gives null, since String.equals(null) is false.
     */
    public static InvasionTheme byId(String id) {
        for (InvasionTheme t : values()) if (t.id.equals(id)) return t;
        return null;
    }
}
