/*
 * Checks the rules beneath the special items. These cover who may give them or spawn traders, the
 * refusals by Cycle.tryExpand, Cycle.tryContract and the war banner, how items are recognised by
 * base item and custom data, and how offers follow the config. Refusals come back both as
 * action-bar messages in the player's seen log, matched with bar, and as strings from the Cycle
 * methods, which return null on success. tagged builds stacks with any base item, key, id and
 * level, so recognition can be tested against mismatched data.
 */
package com.zentazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.ChunkPos;

/** The rules jobs 8 to 12 and 16 rest on: refusals, how the items are recognised, the offers. */
class SpecialItemsRulesTest extends HostTestBase {
    ItemStack slot(int i) { return host.player.getInventory().items[i]; }

    /**
     * Prefix the host puts before action-bar messages in the seen log.
     */
    String bar(String msg) { return "[barra de acción] " + msg; }

    /**
     * Puts id under key and level under "level" in the stack's custom data component.
     */
    static ItemStack tagged(Item item, String key, String id, int level) {
        ItemStack s = new ItemStack(item);
        CompoundTag tag = new CompoundTag();
        tag.putString(key, id);
        tag.putInt("level", level);
        s.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return s;
    }

    @Test
    void giveAndTraderAreForOperatorsOnly() throws Exception {
        SpecialItemsJobsTest.noChances(world);
        start(true, false);
        host.command("/zentazo give expansion 3");
        host.command("/zentazo give banner village 2");
        host.command("/zentazo trader spawn war");
        // Neither give nor trader spawn had any effect for this player.
        assertTrue(slot(0).isEmpty());
        assertTrue(SpecialItemsJobsTest.traders(host.player.serverLevel()).isEmpty());
    }

    @Test
    void outsideZentazoNothingIsGivenOrUsed() throws Exception {
        start(false, true);
        host.command("/zentazo give expansion 3");
        host.command("/zentazo give banner village 2");
        assertTrue(slot(0).isEmpty());
        assertTrue(seenSince(0).contains("Este mundo no se creó con el tipo de mundo 'ZentaZo'."));
        // Give is refused outside ZentaZo, so the item is put into slot 0 directly to test using
        // it.
        host.player.getInventory().items[0] = SpecialBlock.EXPANSION.create(1);
        host.use(new BlockPos(15, 64, 8), Direction.EAST, 0);
        assertTrue(seenSince(0).contains(bar("Solo funciona en un mundo ZentaZo.")));
        // A refused use keeps the item.
        assertEquals(1, slot(0).getCount());
        assertEquals("Este reino no usa ZentaZo.", Cycle.tryExpand(host.server, RealmType.OVERWORLD, 1, 0));
        assertEquals("Este reino no usa ZentaZo.", Cycle.tryContract(host.server, RealmType.OVERWORLD, 0, 0));
    }

    @Test
    void tryExpandRefusalsKeepTheItem() throws Exception {
        start(true, true);
        host.command("/zentazo give expansion 3");
        // x 40 is in chunk 2, which touches no renewable chunk; the up face at 8, 60, 8 stays in
        // chunk 0, already renewable.
        host.use(new BlockPos(40, 64, 8), Direction.EAST, 0);
        host.use(new BlockPos(8, 60, 8), Direction.UP, 0);
        String seen = seenSince(0);
        assertTrue(seen.contains(bar("Solo puede colocarse en un chunk vacío adyacente a un chunk renovable.")));
        assertTrue(seen.contains(bar("Ese chunk ya es renovable.")));
        assertEquals(3, slot(0).getCount());
        // Chunk 1, 1 meets chunk 0 only at a corner and is refused as not adjacent.
        assertEquals("Solo puede colocarse en un chunk vacío adyacente a un chunk renovable.",
                Cycle.tryExpand(host.server, RealmType.OVERWORLD, 1, 1));
        assertEquals("En este reino no se pueden añadir más chunks.",
                Cycle.tryExpand(host.server, RealmType.END, 8, 0));
        // West face of x 0 is chunk -1; a creative player keeps the item.
        host.player.getAbilities().instabuild = true;
        host.use(new BlockPos(0, 64, 8), Direction.WEST, 0);
        assertTrue(Cycle.state.realm(RealmType.OVERWORLD).isRenewable(-1, 0));
        // Creative building keeps the count at 3 even though the chunk was added.
        assertEquals(3, slot(0).getCount());
    }

    @Test
    void tryContractRefusals() throws Exception {
        start(true, true);
        host.command("/zentazo give contraction");
        // East of x 15 is chunk 1, not renewable yet; the up face at 8, 60, 8 is the original
        // chunk 0.
        host.use(new BlockPos(15, 64, 8), Direction.EAST, 0);
        host.use(new BlockPos(8, 60, 8), Direction.UP, 0);
        String seen = seenSince(0);
        assertTrue(seen.contains(bar("Solo puede usarse sobre un chunk renovable.")));
        assertTrue(seen.contains(bar("El chunk original no puede destruirse.")));
        assertEquals(1, slot(0).getCount());
        assertTrue(Cycle.state.realm(RealmType.OVERWORLD).doomed.isEmpty());
        Cycle.tryExpand(host.server, RealmType.OVERWORLD, 1, 0);
        // tryContract returns null on success; a second call on the same chunk is refused, and
        // doomed keeps one entry.
        assertNull(Cycle.tryContract(host.server, RealmType.OVERWORLD, 1, 0));
        assertEquals("Ese chunk ya está marcado para destruirse.",
                Cycle.tryContract(host.server, RealmType.OVERWORLD, 1, 0));
        assertEquals(Set.of(ChunkPos.asLong(1, 0)), Cycle.state.realm(RealmType.OVERWORLD).doomed);
    }

    @Test
    void warBannerRefusalsKeepTheBanner() throws Exception {
        start(true, true);
        // The two identical banners stack in slot 0, which ends at 1 after one successful use.
        host.command("/zentazo give banner village 1");
        host.command("/zentazo give banner village 1");
        // The up face in chunk 0, and the placed stone in chunk 3 at x 56, both leave no empty 2×2
        // area; the message continues past free, so lines are matched by prefix.
        host.use(new BlockPos(8, 60, 8), Direction.UP, 0);
        host.place(new BlockPos(56, 80, 8), "stone");
        host.use(new BlockPos(56, 80, 8), Direction.EAST, 0);
        String free = bar("Necesitas un área vacía de 2×2 chunks");
        assertEquals(2, host.player.seen.stream().filter(l -> l.startsWith(free)).count());
        assertNull(Invasions.cur);
        // The first placement starts an invasion and takes one banner; the second, on the west
        // side, is refused while it runs.
        host.use(new BlockPos(15, 64, 8), Direction.EAST, 0);
        host.use(new BlockPos(-1, 64, 8), Direction.WEST, 0);
        assertTrue(seenSince(0).contains(bar("Ya hay una invasión en curso.")));
        // In the Nether the banner is refused for being outside the Overworld.
        host.portal(false);
        host.use(new BlockPos(0, 40, 0), Direction.UP, 0);
        assertTrue(seenSince(0).contains(bar("Las invasiones solo ocurren en el Overworld.")));
        assertEquals(1, slot(0).getCount());
    }

    @Test
    void itemsAreRecognisedByTheirDataAndBaseItem() {
        assertNull(SpecialBlock.fromStack(null));
        assertNull(SpecialBlock.fromStack(ItemStack.EMPTY));
        assertNull(SpecialBlock.fromStack(new ItemStack(Items.COAL_ORE)));
        // Each kind has its own base item: contraction is recognised on deepslate coal ore, while
        // expansion is not.
        assertNull(SpecialBlock.fromStack(tagged(Items.DEEPSLATE_COAL_ORE, SpecialBlock.KEY, "expansion", 0)));
        // An unknown id, or the banner's key instead of SpecialBlock.KEY, is not recognised.
        assertNull(SpecialBlock.fromStack(tagged(Items.COAL_ORE, SpecialBlock.KEY, "nope", 0)));
        assertNull(SpecialBlock.fromStack(tagged(Items.COAL_ORE, WarBanner.KEY, "expansion", 0)));
        assertSame(SpecialBlock.CONTRACTION, SpecialBlock.fromStack(tagged(Items.DEEPSLATE_COAL_ORE, SpecialBlock.KEY, "contraction", 0)));

        // Banners are refused without data, on the wrong base item, with an unknown theme, or
        // under the other key.
        assertNull(WarBanner.themeOf(new ItemStack(Items.RED_BANNER)));
        assertNull(WarBanner.themeOf(tagged(Items.EMERALD, WarBanner.KEY, "igloo", 1)));
        assertNull(WarBanner.themeOf(tagged(Items.RED_BANNER, WarBanner.KEY, "nope", 1)));
        assertNull(WarBanner.themeOf(tagged(Items.RED_BANNER, SpecialBlock.KEY, "igloo", 1)));
        assertSame(InvasionTheme.IGLOO, WarBanner.themeOf(WarBanner.create(InvasionTheme.IGLOO, 3)));

        // A missing level reads as 1, and stored levels are clamped to 1..3: 0 gives 1 and 5 gives
        // 3.
        assertEquals(1, WarBanner.levelOf(new ItemStack(Items.RED_BANNER)));
        assertEquals(1, WarBanner.levelOf(tagged(Items.RED_BANNER, WarBanner.KEY, "igloo", 0)));
        assertEquals(3, WarBanner.levelOf(tagged(Items.RED_BANNER, WarBanner.KEY, "igloo", 5)));
        assertEquals(2, WarBanner.levelOf(WarBanner.create(InvasionTheme.IGLOO, 2)));
        // Waves follow the clamped level as 2 × level + 1: 0 and 1 give 3, 2 gives 5, and 3 and 4
        // give 7.
        assertEquals(List.of(3, 3, 5, 7, 7), List.of(WarBanner.waves(0), WarBanner.waves(1), WarBanner.waves(2),
                WarBanner.waves(3), WarBanner.waves(4)));
    }

    @Test
    void offersFollowTheConfigValues() throws Exception {
        Files.createDirectories(world.resolve("serverconfig"));
        Files.writeString(world.resolve("serverconfig/zentazo-server.toml"), """
                contractionPriceItem = "minecraft:gold_ingot"
                contractionPriceCount = 9
                contractionMaxUses = 2
                bannerPriceItem = "minecraft:diamond"
                bannerPriceLevel1 = 3
                bannerPriceLevel2 = 5
                bannerPriceLevel3 = 7
                bannerOffers = 9
                """);
        SpecialItemsJobsTest.noChances(world);
        start(true, true);
        MerchantOffer c = SpecialBlock.CONTRACTION.offer();
        assertSame(Items.GOLD_INGOT, c.getItemCostA().item());
        assertEquals(List.of(9, 2), List.of(c.getItemCostA().count(), c.getMaxUses()));
        assertSame(SpecialBlock.CONTRACTION, SpecialBlock.fromStack(c.getResult()));
        // The configured banner prices 3, 5 and 7 equal level × 2 + 1, and every banner offer has
        // one use and carries its level.
        for (int level = 1; level <= 3; level++) {
            MerchantOffer b = WarBanner.offer(InvasionTheme.MANSION, level);
            assertSame(Items.DIAMOND, b.getItemCostA().item());
            assertEquals(List.of(level * 2 + 1, 1, level), List.of(b.getItemCostA().count(), b.getMaxUses(),
                    WarBanner.levelOf(b.getResult())));
        }
        // With nine offers asked for, the war trader's offers cover every theme in
        // InvasionTheme.values().
        assertTrue(Cycle.spawnTrader(host.server, true));
        Set<InvasionTheme> themes = new HashSet<>();
        for (MerchantOffer o : SpecialItemsJobsTest.traders(host.player.serverLevel()).get(0).getOffers())
            themes.add(WarBanner.themeOf(o.getResult()));
        assertEquals(Set.of(InvasionTheme.values()), themes);
    }

    @Test
    void tradersLeaveAtRenewalAndComeByChance() throws Exception {
        SpecialItemsJobsTest.noChances(world);
        start(true, true);
        host.command("/zentazo trader spawn expansion");
        // A countdown of 1 s and 40 ticks run a renewal, which removes the trader.
        Cycle.state.secondsLeft = 1;
        host.tick(40, false);
        assertTrue(SpecialItemsJobsTest.traders(host.player.serverLevel()).isEmpty());
        // At chance 100, the call to maybeSpawnTrader after the renewal leaves exactly one trader,
        // tagged cc_trader, whose UUID the cycle state keeps.
        host.command("/zentazo trader chance 100");
        Cycle.state.secondsLeft = 1;
        host.tick(40, false);
        Cycle.maybeSpawnTrader(host.server);
        List<Villager> v = SpecialItemsJobsTest.traders(host.player.serverLevel());
        assertEquals(1, v.size());
        assertTrue(v.get(0).getTags().contains("cc_trader"));
        assertFalse(Cycle.state.traderUuid.isEmpty());
    }
}
