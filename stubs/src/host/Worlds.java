// Stand-in for the host (Minecraft 1.21.1), not the real class: builds a world's levels. A ZentaZo world takes its
// dimensions from the mod's world preset data/zentazo/worldgen/world_preset/zentazo.json on the classpath, with
// their dimension types; a normal world has the vanilla overworld, the_nether and the_end.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * Turns dimension JSON into server levels: build takes the preset's dimensions or those that
 * vanilla() writes, looks each dimension type up in the built-in table or reads it from a
 * classpath JSON, then hands generator() the generator object to make a flat or noise generator,
 * registering biomes on the way.
 */
public final class Worlds {
    private Worlds() {}

    public static final String PRESET = "data/zentazo/worldgen/world_preset/zentazo.json";

    /** The vanilla dimension types: min_y and height. */
    private static final Map<String, DimensionType> VANILLA_TYPES = Map.of(
            "minecraft:overworld", new DimensionType(-64, 384),
            "minecraft:the_nether", new DimensionType(0, 256),
            "minecraft:the_end", new DimensionType(0, 256));

    public static void build(MinecraftServer server, boolean zentazo, long seed) throws IOException {
        JsonObject dims = zentazo ? read(PRESET).getAsJsonObject("dimensions") : vanilla();
        for (Map.Entry<String, JsonElement> e : dims.entrySet()) {
            JsonObject dim = e.getValue().getAsJsonObject();
            ResourceLocation typeId = ResourceLocation.parse(dim.get("type").getAsString());
            DimensionType type = VANILLA_TYPES.get(typeId.toString());
            if (type == null) {
                JsonObject t = read("data/" + typeId.getNamespace() + "/dimension_type/" + typeId.getPath() + ".json");
                type = new DimensionType(t.get("min_y").getAsInt(), t.get("height").getAsInt());
            }
            ResourceKey<net.minecraft.world.level.Level> key = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(e.getKey()));
            server.addLevel(new ServerLevel(server, key, new Holder<>(ResourceKey.create(Registries.DIMENSION_TYPE, typeId), type),
                    new ServerChunkCache(generator(server, dim.getAsJsonObject("generator")), new RandomState(seed))));
        }
    }

    private static ChunkGenerator generator(MinecraftServer server, JsonObject g) {
        String kind = g.get("type").getAsString();
        if (kind.equals("minecraft:flat")) {
            JsonObject s = g.getAsJsonObject("settings");
            List<BlockState> layers = new ArrayList<>();
            for (JsonElement l : s.getAsJsonArray("layers")) {
                BlockState b = Blocks.BY_ID.get(ResourceLocation.parse(l.getAsJsonObject().get("block").getAsString()).getPath())
                        .defaultBlockState();
                for (int i = 0; i < l.getAsJsonObject().get("height").getAsInt(); i++) layers.add(b);
            }
            return new FlatLevelSource(biome(server, s.get("biome").getAsString()), layers);
        }
        if (!kind.equals("minecraft:noise")) throw new IllegalArgumentException("Unknown generator " + kind);
        String settings = ResourceLocation.parse(g.get("settings").getAsString()).getPath();
        return new NoiseBasedChunkGenerator(biome(server, g.getAsJsonObject("biome_source").get("biome").getAsString()),
                NoiseBasedChunkGenerator.Settings.valueOf(settings.toUpperCase()));
    }

    /** Registers the biome on first use. */
    private static Holder<Biome> biome(MinecraftServer server, String id) {
        Registry<Biome> biomes = server.registryAccess().registry(Registries.BIOME);
        ResourceLocation rl = ResourceLocation.parse(id);
        // An unknown biome id is registered on the spot here, whereas Minecraft loads biomes from
        // data before any world and rejects a preset naming one it lacks.
        if (biomes.get(rl) == null) biomes.register(rl, new Biome(rl));
        return biomes.getHolderOrThrow(ResourceKey.create(Registries.BIOME, rl));
    }

    private static JsonObject vanilla() {
        JsonObject dims = new JsonObject();
        // Each vanilla dimension gets a single fixed biome here, while Minecraft's overworld and
        // nether use multi-noise biome sources and its end has its own.
        String[][] v = {{"overworld", "overworld", "plains"}, {"the_nether", "nether", "nether_wastes"}, {"the_end", "end", "the_end"}};
        for (String[] d : v) {
            dims.add("minecraft:" + d[0], JsonParser.parseString("{\"type\":\"minecraft:" + d[0] + "\",\"generator\":{\"type\":"
                    + "\"minecraft:noise\",\"settings\":\"minecraft:" + d[1] + "\",\"biome_source\":{\"type\":\"minecraft:fixed\","
                    + "\"biome\":\"minecraft:" + d[2] + "\"}}}"));
        }
        return dims;
    }

    private static JsonObject read(String resource) throws IOException {
        try (InputStream in = Worlds.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) throw new IOException("Missing resource " + resource);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
