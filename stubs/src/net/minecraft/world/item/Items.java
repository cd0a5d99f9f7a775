// Stand-in for the host (Minecraft 1.21.1), not the real class: the items the mod and the example use.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    private Items() {}

    /**
     * Only these items are registered here, while Minecraft registers every vanilla item.
     */
    public static final Item AIR = add("air");
    public static final Item COAL_ORE = add("coal_ore");
    public static final Item DEEPSLATE_COAL_ORE = add("deepslate_coal_ore");
    public static final Item RED_BANNER = add("red_banner");
    public static final Item EMERALD = add("emerald");
    public static final Item DIAMOND = add("diamond");
    public static final Item CROSSBOW = add("crossbow");
    public static final Item DARK_OAK_PLANKS = add("dark_oak_planks");
    public static final Item SANDSTONE = add("sandstone");
    public static final Item MOSSY_COBBLESTONE = add("mossy_cobblestone");
    public static final Item ENDER_EYE = add("ender_eye");
    public static final Item RAIL = add("rail");
    public static final Item SPIDER_EYE = add("spider_eye");
    public static final Item SNOW_BLOCK = add("snow_block");
    public static final Item VILLAGER_SPAWN_EGG = add("villager_spawn_egg");
    public static final Item END_PORTAL_FRAME = add("end_portal_frame");
    public static final Item GLASS_BOTTLE = add("glass_bottle");
    public static final Item REDSTONE = add("redstone");
    public static final Item GLOWSTONE_DUST = add("glowstone_dust");
    public static final Item SUGAR = add("sugar");
    public static final Item GOLD_INGOT = add("gold_ingot");
    public static final Item GOLDEN_APPLE = add("golden_apple");
    public static final Item EXPERIENCE_BOTTLE = add("experience_bottle");
    public static final Item STONE = add("stone");

    private static Item add(String id) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(id), new Item(id));
    }
}
