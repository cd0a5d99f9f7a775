package com.zentazo;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;

/**
 * Clase utilitaria de los estandartes de guerra: un estandarte rojo de Minecraft con un CustomData
 * ("zentazo_banner") que guarda el id del tema de invasión y su nivel.
 */
public final class WarBanner {

    /** Clave del CustomData que marca un estandarte de guerra y guarda el id del tema. */
    public static final String KEY = "zentazo_banner";

    private WarBanner() {}

    /** Nº de oleadas según el nivel: 1 → 3, 2 → 5, 3 o más → 7. */
    public static int waves(int level) {
        // Levels 0 or below count as level 1.
        return level <= 1 ? 3 : level == 2 ? 5 : 7;
    }

    /** Crea un estandarte para el tema, con nombre, descripción, brillo y su CustomData. */
    public static ItemStack create(InvasionTheme theme, int level) {
        ItemStack stack = new ItemStack(Items.RED_BANNER);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal("Estandarte de guerra: " + theme.displayName
                + " (nivel " + level + ")").withStyle(s -> s.withColor(ChatFormatting.RED).withItalic(false)));
        stack.set(DataComponents.LORE, new ItemLore(List.of(
                Component.literal("Úsalo en un chunk vacío (2×2 chunks libres).").withStyle(s -> s.withColor(ChatFormatting.GRAY).withItalic(false)),
                Component.literal(waves(level) + " oleadas · botín según el nivel").withStyle(s -> s.withColor(ChatFormatting.GRAY).withItalic(false)))));
        stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);   // brillo encantado para distinguirlo
        CompoundTag tag = new CompoundTag();
        tag.putString(KEY, theme.id);
        // Stored as given. levelOf clamps it to 1..3 when read.
        tag.putInt("level", level);     // nivel del estandarte al crearlo
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    /** Oferta de aldeano: paga {@code banner_price_item} en la cantidad configurada para el nivel. */
    public static MerchantOffer offer(InvasionTheme theme, int level) {
        Item price = BuiltInRegistries.ITEM.get(ResourceLocation.parse(Config.BANNER_PRICE_ITEM.get()));
        // Uses the same bands as waves(): level 1 or less pays L1, 2 pays L2, and any higher level
        // pays L3.
        int count = level <= 1 ? Config.BANNER_PRICE_L1.get()
                : level == 2 ? Config.BANNER_PRICE_L2.get() : Config.BANNER_PRICE_L3.get();
        // Max uses 1, so the villager sells each banner once, with 0 XP and a 0.05 price
        // multiplier.
        return new MerchantOffer(new ItemCost(price, count), create(theme, level), 1, 0, 0.05f);
    }

    /** Tema del estandarte (null si no es un estandarte de guerra de este mod). */
    public static InvasionTheme themeOf(ItemStack stack) {
        // Only red banners count. The same data on another item is not a war banner.
        if (stack == null || stack.isEmpty() || !stack.is(Items.RED_BANNER)) return null;
        CustomData cd = stack.get(DataComponents.CUSTOM_DATA);
        if (cd == null) return null;
        // copyTag gives a copy, so reading never alters the stack's data.
        CompoundTag tag = cd.copyTag();
        if (!tag.contains(KEY)) return null;
        return InvasionTheme.byId(tag.getString(KEY));
    }

    /** Nivel con el que se creó el estandarte, acotado a 1..3 (1 si no hay datos). */
    public static int levelOf(ItemStack stack) {
        CustomData cd = stack.get(DataComponents.CUSTOM_DATA);
        if (cd == null) return 1;
        // Unlike themeOf, this checks neither item nor KEY. A missing "level" reads as 0 and
        // becomes 1, and a stored 5 becomes 3.
        int l = cd.copyTag().getInt("level");
        return Math.max(1, Math.min(3, l));
    }
}
