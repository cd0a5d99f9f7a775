/*
 * Defines the NeoForge config spec for the mod: trade price items, amounts and use limits for the
 * expansion and contraction chunk items, a cap on renewable chunks, invasion cleanup and timeout
 * times, war banner prices per level and offer count, and whether any player may edit settings
 * from the panel. Every entry is registered on the one shared builder as the static fields
 * initialise in textual order, and SPEC is built from it last. A field declared below SPEC would
 * be added after the build and would not be part of the spec.
 */
package com.zentazo;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class Config {
    private Config() {}

    /**
     * Shared builder: each define call below appends its key to it in declaration order, so
     * reordering fields reorders the keys in the config file.
     */
    private static final ModConfigSpec.Builder B = new ModConfigSpec.Builder();

    public static final ModConfigSpec.ConfigValue<String> EXPANSION_PRICE_ITEM =
            B.comment("Objeto con el que se paga el Chunk de expansion (id de objeto, p.ej. minecraft:emerald)")
                    .define("expansionPriceItem", "minecraft:emerald");
    public static final ModConfigSpec.IntValue EXPANSION_PRICE_COUNT =
            B.comment("Cantidad de ese objeto")
                    .defineInRange("expansionPriceCount", 8, 1, 64);
    public static final ModConfigSpec.IntValue EXPANSION_MAX_USES =
            B.comment("Cuantas veces se puede comprar antes de que el mercader se agote")
                    .defineInRange("expansionMaxUses", 3, 1, 64);
    public static final ModConfigSpec.IntValue MAX_CHUNKS =
            B.comment("Maximo de chunks renovables en total")
                    .defineInRange("maxRenewableChunks", 25, 1, 400);

    public static final ModConfigSpec.ConfigValue<String> CONTRACTION_PRICE_ITEM =
            B.comment("Objeto con el que se paga el Chunk de contraccion")
                    .define("contractionPriceItem", "minecraft:emerald");
    /**
     * No comment is attached here, so the key is written without a description. Values outside
     * 1..64 are rejected by the range.
     */
    public static final ModConfigSpec.IntValue CONTRACTION_PRICE_COUNT =
            B.defineInRange("contractionPriceCount", 4, 1, 64);
    public static final ModConfigSpec.IntValue CONTRACTION_MAX_USES =
            B.defineInRange("contractionMaxUses", 3, 1, 64);

    public static final ModConfigSpec.IntValue INVASION_CLEANUP_SECONDS =
            B.comment("Segundos que tarda en desaparecer el campamento invasor tras vencer la ultima oleada")
                    .defineInRange("invasionCleanupSeconds", 180, 20, 3600);
    public static final ModConfigSpec.IntValue INVASION_TIMEOUT_MINUTES =
            B.comment("Minutos maximos de una invasion antes de que se disipe sola")
                    .defineInRange("invasionTimeoutMinutes", 20, 2, 120);
    public static final ModConfigSpec.ConfigValue<String> BANNER_PRICE_ITEM =
            B.comment("Objeto con el que se pagan los estandartes de guerra")
                    .define("bannerPriceItem", "minecraft:emerald");
    /**
     * One price per banner level, matching the 1..3 level argument of the give banner and invasion
     * commands. Each is capped at 64, one stack.
     */
    public static final ModConfigSpec.IntValue BANNER_PRICE_L1 =
            B.defineInRange("bannerPriceLevel1", 6, 1, 64);
    public static final ModConfigSpec.IntValue BANNER_PRICE_L2 =
            B.defineInRange("bannerPriceLevel2", 14, 1, 64);
    public static final ModConfigSpec.IntValue BANNER_PRICE_L3 =
            B.defineInRange("bannerPriceLevel3", 28, 1, 64);
    public static final ModConfigSpec.IntValue BANNER_OFFERS =
            B.comment("Cuantos estandartes distintos vende cada Mercader de guerra")
                    .defineInRange("bannerOffers", 4, 1, 9);

    /**
     * Defaults to true, so unless changed any player passes the panel edit check.
     */
    public static final ModConfigSpec.BooleanValue GUI_EVERYONE_CAN_EDIT =
            B.comment("true = cualquier jugador puede cambiar los ajustes desde el panel; false = solo operadores y el anfitrion")
                    .define("guiEveryoneCanEdit", true);

    /**
     * Must stay the last field: build() only includes entries defined before it runs.
     */
    public static final ModConfigSpec SPEC = B.build();
}
