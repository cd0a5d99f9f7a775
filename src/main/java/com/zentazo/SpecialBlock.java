/*
 * Defines the two tradeable special items. create builds a glinting stack with a colored name,
 * gray lore lines and a custom-data tag that maps KEY to the constant's id. offer wraps one such
 * stack in a merchant trade priced from config, and fromStack reverses create by reading that tag
 * back. Price and use limits are held as suppliers, so their config values are read each time
 * offer runs.
 */
package com.zentazo;

import java.util.List;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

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

/** Bloque especial: ítem con NBT que vuelve renovable un chunk o lo marca para destruirlo. */
public enum SpecialBlock {
    /**
     * Built on coal ore; its price item, count and maximum uses come from the EXPANSION_* config
     * entries.
     */
    EXPANSION("expansion", Items.COAL_ORE, "Chunk de expansión", ChatFormatting.GREEN,
            List.of("Colócalo en un chunk vacío adyacente", "a un chunk renovable para volverlo renovable."),
            () -> Config.EXPANSION_PRICE_ITEM.get(), () -> Config.EXPANSION_PRICE_COUNT.get(),
            () -> Config.EXPANSION_MAX_USES.get()),
    /**
     * Built on deepslate coal ore, so fromStack tells it apart from EXPANSION by base item as well
     * as by tag.
     */
    CONTRACTION("contraction", Items.DEEPSLATE_COAL_ORE, "Chunk de contracción", ChatFormatting.DARK_RED,
            List.of("Úsalo sobre un chunk renovable: se destruirá", "en la próxima renovación (no sirve con el original)."),
            () -> Config.CONTRACTION_PRICE_ITEM.get(), () -> Config.CONTRACTION_PRICE_COUNT.get(),
            () -> Config.CONTRACTION_MAX_USES.get());

    /** Clave NBT bajo la que se guarda el id del bloque especial. */
    public static final String KEY = "zentazo";

    public final String id;
    public final Item baseItem;
    public final String displayName;
    public final ChatFormatting color;
    public final List<String> lore;
    private final Supplier<String> priceItem;
    private final IntSupplier priceCount;
    private final IntSupplier maxUses;

    SpecialBlock(String id, Item baseItem, String displayName, ChatFormatting color, List<String> lore,
                 Supplier<String> priceItem, IntSupplier priceCount,
                 IntSupplier maxUses) {
        this.id = id;
        this.baseItem = baseItem;
        this.displayName = displayName;
        this.color = color;
        this.lore = lore;
        this.priceItem = priceItem;
        this.priceCount = priceCount;
        this.maxUses = maxUses;
    }

    /** Crea un ítem de este bloque especial. */
    public ItemStack create(int count) {
        ItemStack stack = new ItemStack(baseItem, count);
        // Italic is turned off because custom names render italic by default; the lore lines below
        // do the same.
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(displayName)
                .withStyle(s -> s.withColor(color).withItalic(false)));
        stack.set(DataComponents.LORE, new ItemLore(lore.stream()
                .map(t -> Component.literal(t).withStyle(
                        s -> s.withColor(ChatFormatting.GRAY).withItalic(false)))
                .toList()));
        stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        // This single string entry and the base item are what fromStack uses to recognise the
        // stack.
        CompoundTag tag = new CompoundTag();
        tag.putString(KEY, id);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    /** Oferta de intercambio para comprar este bloque. */
    public MerchantOffer offer() {
        // The configured string goes through ResourceLocation.parse, so it takes the
        // namespace:path form, and it is looked up in the item registry on every call.
        Item price = BuiltInRegistries.ITEM.get(ResourceLocation.parse(priceItem.get()));
        // The arguments are cost, result, maximum uses, zero villager experience and a 0.05 price
        // multiplier.
        return new MerchantOffer(new ItemCost(price, priceCount.getAsInt()), create(1),
                maxUses.getAsInt(), 0, 0.05f);
    }

    /** Lee el tipo de un ítem de esta mod; null si no es bloque especial nuestro. */
    public static SpecialBlock fromStack(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;
        CustomData cd = stack.get(DataComponents.CUSTOM_DATA);
        if (cd == null) return null;
        CompoundTag tag = cd.copyTag();
        if (!tag.contains(KEY)) return null;
        String id = tag.getString(KEY);
        // Both the id and the base item must match. For example, an untagged coal ore returns null
        // before any id is compared, and a deepslate coal ore tagged "expansion" returns null
        // here.
        for (SpecialBlock s : values()) if (s.id.equals(id) && stack.is(s.baseItem)) return s;
        return null;
    }
}
