// Stand-in for the host (Minecraft 1.21.1 with NeoForge 21.1), not the real game: what the example does for each
// of its input lines. It loads the mods once per process through their @Mod classes, builds a world, starts the
// server, logs one player in and acts as that player. Tests start the server through this same class.
package host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public class Host {
    private static final ModLoader LOADER = new ModLoader();
    private static List<ModContainer> mods;

    public final Path worldDir;
    public final MinecraftServer server;
    public final ServerPlayer player;
    public final ScreenDriver screen = new ScreenDriver();

    /** Client and server in one process: the mods are loaded once, as for Dist.CLIENT, and their mod-bus events posted. */
    public static synchronized List<ModContainer> mods() {
        if (mods == null) {
            try {
                mods = LOADER.loadMods(Dist.CLIENT);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            for (ModContainer m : mods) m.getEventBus().post(new RegisterPayloadHandlersEvent());
        }
        return mods;
    }

    public Host(Path worldDir, boolean zentazo, boolean operator, long seed) throws IOException {
        mods();
        this.worldDir = worldDir;
        server = new MinecraftServer(worldDir);
        Worlds.build(server, zentazo, seed);
        startServer();
        ServerLevel ow = server.overworld();
        player = new ServerPlayer(server, ow, new GameProfile(UUID.nameUUIDFromBytes("Jugador".getBytes()), "Jugador"));
        player.setPermissionLevel(operator ? 4 : 0);
        player.moveTo(0.5, Math.max(ow.getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0), 64), 0.5);
        PacketDistributor.localPlayer = player;
        server.login(player);
    }

    private void startServer() {
        server.start(() -> {
            try {
                LOADER.loadServerConfigs(worldDir);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    public void command(String line) {
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
    }

    /** n server ticks (the open screen ticks too), at 20 a second of real time when realTime is set. */
    public void tick(int n, boolean realTime) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            server.tick();
            screen.tick();
            if (realTime) Thread.sleep(50);
        }
    }

    /** Right-click on the face of the block at pos with the item in the slot (-1: the selected one). */
    public void use(BlockPos pos, Direction face, int slot) {
        if (slot >= 0) player.getInventory().selected = slot;
        ItemStack stack = player.getInventory().getSelected();
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, pos, face, stack));
    }

    /** Steps through a Nether portal (Overworld and Nether) or an End portal (Overworld and End) where the player is. */
    public void portal(boolean end) {
        ServerLevel from = player.serverLevel();
        boolean inOverworld = from.dimension() == Level.OVERWORLD;
        ServerLevel dest = server.getLevel(inOverworld ? (end ? Level.END : Level.NETHER) : Level.OVERWORLD);
        Vec3 pos;
        if (end && inOverworld) {
            // The End platform: 5×5 obsidian at y 48 with air above.
            for (int x = -2; x <= 2; x++)
                for (int z = -2; z <= 2; z++)
                    for (int y = 48; y <= 51; y++)
                        dest.setBlock(new BlockPos(100 + x, y, z), (y == 48 ? Blocks.OBSIDIAN : Blocks.AIR).defaultBlockState(), 3);
            pos = new Vec3(100.5, 49, 0.5);
        } else if (from.dimension() == Level.END) {
            BlockPos r = player.getRespawnPosition() != null ? player.getRespawnPosition() : dest.getSharedSpawnPos();
            pos = new Vec3(r.getX() + 0.5, r.getY(), r.getZ() + 0.5);
        } else {
            double scale = inOverworld ? 1 / 8.0 : 8;
            int x = (int) Math.floor(player.getX() * scale), z = (int) Math.floor(player.getZ() * scale);
            pos = new Vec3(x + 0.5, standY(dest, x, z), z + 0.5);
        }
        player.changeDimension(new DimensionTransition(dest, pos, Vec3.ZERO, player.getYRot(), player.getXRot(),
                DimensionTransition.DO_NOTHING));
    }

    /** The lowest two air blocks over a solid one below the top of the world (y 70 if none). */
    private static int standY(ServerLevel level, int x, int z) {
        int top = level.dimension() == Level.NETHER ? 127 : level.getMaxBuildHeight() - 1;
        for (int y = Math.max(level.getMinBuildHeight() + 1, 32); y < top; y++) {
            BlockState below = level.getBlockState(new BlockPos(x, y - 1, z));
            if (!below.isAir() && below.getFluidState().isEmpty() && level.getBlockState(new BlockPos(x, y, z)).isAir()
                    && level.getBlockState(new BlockPos(x, y + 1, z)).isAir()) return y;
        }
        return 70;
    }

    /** Places a block by id (such as chest or nether_portal) as the player would; false for an unknown id. */
    public boolean place(BlockPos pos, String id) {
        var block = Blocks.BY_ID.get(id.replace("minecraft:", ""));
        if (block == null) return false;
        return player.serverLevel().setBlock(pos, block.defaultBlockState(), 3);
    }

    public void breakBlock(BlockPos pos) { player.serverLevel().setBlock(pos, Blocks.AIR.defaultBlockState(), 3); }

    /** Kills every entity of the type in the player's dimension; the number killed. */
    public int kill(String type) {
        int n = 0;
        for (Entity e : player.serverLevel().getAllEntities())
            if (e.getType().getId().equals(type.replace("minecraft:", "")) && e.isAlive()) {
                e.kill();
                n++;
            }
        return n;
    }

    public List<String> look() {
        List<String> out = new ArrayList<>();
        out.add("Dimensión " + player.serverLevel().dimension().location() + ", posición " + player.position()
                + ", chunk (" + (player.blockPosition().getX() >> 4) + ", " + (player.blockPosition().getZ() >> 4) + ")");
        ItemStack[] inv = player.getInventory().items;
        for (int i = 0; i < inv.length; i++)
            if (!inv[i].isEmpty())
                out.add("  ranura " + i + (i == player.getInventory().selected ? " (en mano)" : "") + ": " + inv[i]);
        for (ServerBossEvent bar : player.bossBars)
            out.add("  barra: " + bar.getName().getString() + " [" + Math.round(bar.getProgress() * 100) + "%]");
        return out;
    }

    public List<String> block(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        List<String> out = new ArrayList<>();
        out.add(pos + ": " + level.getBlockState(pos) + " (bioma del chunk: "
                + level.getChunk(pos.getX() >> 4, pos.getZ() >> 4).getBiome().value().id() + ")");
        if (level.getBlockEntity(pos) instanceof ChestBlockEntity chest) {
            for (int i = 0; i < chest.getContainerSize(); i++)
                if (!chest.getItem(i).isEmpty()) out.add("  ranura " + i + ": " + chest.getItem(i));
            if (chest.getLootTable() != null) out.add("  tabla de botín: " + chest.getLootTable().location());
        }
        return out;
    }

    /** The entities within 64 blocks of the player, but the player. */
    public List<String> entities() {
        List<String> out = new ArrayList<>();
        for (Entity e : player.serverLevel().getAllEntities()) {
            if (e == player || Math.abs(e.getX() - player.getX()) > 64 || Math.abs(e.getZ() - player.getZ()) > 64) continue;
            String name = e.getCustomName() != null ? " \"" + e.getCustomName().getString() + "\"" : "";
            String item = e instanceof ItemEntity ie ? " " + ie.getItem() : "";
            out.add(e.getType() + name + item + " en " + e.position() + (e.getTags().isEmpty() ? "" : " " + e.getTags()));
            if (e instanceof Villager v)
                for (MerchantOffer o : v.getOffers()) out.add("    oferta: " + o);
        }
        return out;
    }

    /** Opens the mod's config screen the way the mod list does, and lets the server answer its first request. */
    public boolean openScreen(String modId) {
        for (ModContainer m : mods())
            if (m.getModId().equals(modId)) {
                var factory = m.getCustomExtension(IConfigScreenFactory.class);
                if (factory.isEmpty()) return false;
                screen.open(factory.get().createScreen(m, null));
                settleScreen();
                return true;
            }
        return false;
    }

    /** Lets the server run what the screen sent, then the screen take in the answer. */
    public void settleScreen() {
        server.runQueuedTasks();
        screen.tick();
    }

    public void restart() {
        server.stop();
        startServer();
        server.login(player);
    }

    public void stop() { server.stop(); }
}
