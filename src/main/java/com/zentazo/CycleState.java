/*
 * Keeps the cycle settings and each realm's chunk data, and writes them to a Java properties file
 * and reads them back. load starts from a default state and overwrites only the fields the file
 * holds. save writes every field under the same keys, so the two methods round-trip. Per-realm
 * keys carry the realm id plus a dot as a prefix. An older layout with unprefixed keys is read
 * into the Overworld only.
 */
package com.zentazo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.minecraft.world.level.ChunkPos;

/**
 * Estado persistente del ciclo. Cada reino (cada RealmType) tiene su propio
 * bloque: sus chunks renovables, sus chunks marcados y su bioma compartido.
 * Los parámetros comunes (tiempo, intervalo, % de repetición, probabilidades)
 * se guardan una sola vez.
 *
 * Se guarda como un fichero de propiedades en texto plano.
 */
public class CycleState {

    /**
     * Interval in minutes; the default countdown is this times 60, so 900 seconds.
     */
    public static final int DEFAULT_INTERVAL = 15;
    public static final int DEFAULT_REPEAT = 10;
    public static final int DEFAULT_TRADER = 10;
    public static final int DEFAULT_INVASION = 10;

    /** Estado de un reino concreto. */
    public static class RealmState {
        public final RealmType type;
        public boolean initialized = false;
        /** chunk -> valor asociado, o "" si no tiene. */
        public final Map<Long, String> chunks = new LinkedHashMap<>();
        /** Chunks marcados como condenados. */
        public final Set<Long> doomed = new LinkedHashSet<>();
        public String sharedBiome = "";
        public int srcX = 0;
        public int srcZ = 0;

        /**
         * A new realm always has its home chunk marked renewable with an empty value.
         */
        RealmState(RealmType type) {
            this.type = type;
            chunks.put(ChunkPos.asLong(type.homeCx, type.homeCz), "");
        }

        /**
         * A chunk counts as renewable when its packed key is present, whatever its value,
         * including "".
         */
        public boolean isRenewable(int cx, int cz) {
            return chunks.containsKey(ChunkPos.asLong(cx, cz));
        }
    }

    public boolean running = true;
    public int intervalMin = DEFAULT_INTERVAL;
    public int repeatPct = DEFAULT_REPEAT;
    public int secondsLeft = DEFAULT_INTERVAL * 60;
    public int traderChance = DEFAULT_TRADER;
    public int invasionChance = DEFAULT_INVASION;
    /** ID de la invasión activa en el Overworld; "" si no hay. */
    public String invasion = "";
    /** UUID en texto del mercader; "" si aún no hay. */
    public String traderUuid = "";
    /** Si las islas del End ya se construyeron. */
    public boolean endBuilt = false;

    /**
     * The constructor fills this for every RealmType, so realm(t) returns a state for any type.
     */
    public final Map<RealmType, RealmState> realms = new EnumMap<>(RealmType.class);

    public CycleState() {
        for (RealmType t : RealmType.values()) realms.put(t, new RealmState(t));
    }

    public RealmState realm(RealmType t) { return realms.get(t); }

    /**
     * A missing key yields def through the string default, and a non-numeric value such as "abc"
     * also yields def. Surrounding whitespace is trimmed first.
     */
    private static int readInt(Properties p, String key, int def) {
        try { return Integer.parseInt(p.getProperty(key, Integer.toString(def)).trim()); }
        catch (NumberFormatException e) { return def; }
    }

    private static void readChunks(String raw, Map<Long, String> into) {
        // Blank input leaves the map untouched, so the home chunk from the constructor survives.
        if (raw == null || raw.isBlank()) return;
        // Non-blank input replaces every entry, including the home chunk. If no entry parses, the
        // map is left empty and load restores the home chunk afterwards.
        into.clear();
        for (String part : raw.split(";")) {
            String[] e = part.split(",");
            // Entries with fewer than two fields are skipped. A third field becomes the value:
            // "3,-2,plains" maps chunk (3,-2) to "plains", while "3,-2" maps it to "".
            if (e.length < 2) continue;
            try {
                into.put(ChunkPos.asLong(Integer.parseInt(e[0].trim()), Integer.parseInt(e[1].trim())),
                        e.length >= 3 ? e[2].trim() : "");
            } catch (NumberFormatException ignored) {}
        }
    }

    /**
     * Unlike readChunks, this adds to the set without clearing it first.
     */
    private static void readSet(String raw, Set<Long> into) {
        if (raw == null || raw.isBlank()) return;
        for (String part : raw.split(";")) {
            String[] e = part.split(",");
            if (e.length < 2) continue;
            try { into.add(ChunkPos.asLong(Integer.parseInt(e[0].trim()), Integer.parseInt(e[1].trim()))); }
            catch (NumberFormatException ignored) {}
        }
    }

    /**
     * A missing file gives the defaults. An IOException during reading logs a warning and returns
     * whatever fields were set before the failure.
     */
    public static CycleState load(Path file) {
        CycleState s = new CycleState();
        if (!Files.exists(file)) return s;
        try (InputStream in = Files.newInputStream(file)) {
            Properties p = new Properties();
            p.load(in);
            // Any value other than a case-insensitive "true" parses as false, so a corrupt entry
            // leaves the cycle stopped.
            s.running = Boolean.parseBoolean(p.getProperty("running", "true"));
            s.intervalMin = readInt(p, "intervalMin", DEFAULT_INTERVAL);
            s.repeatPct = readInt(p, "repeatPct", DEFAULT_REPEAT);
            s.secondsLeft = readInt(p, "secondsLeft", DEFAULT_INTERVAL * 60);
            s.traderChance = readInt(p, "traderChance", DEFAULT_TRADER);
            s.invasionChance = readInt(p, "invasionChance", DEFAULT_INVASION);
            s.invasion = p.getProperty("invasion", "");
            s.traderUuid = p.getProperty("traderUuid", "");
            s.endBuilt = Boolean.parseBoolean(p.getProperty("endBuilt", "false"));
            for (RealmType t : RealmType.values()) {
                RealmState r = s.realms.get(t);
                String k = t.id + ".";
                // Migración: si no hay bloque por-reino, el Overworld lee las claves antiguas.
                boolean legacy = t == RealmType.OVERWORLD && !p.containsKey(k + "chunks")
                        && p.containsKey("chunks");
                // The legacy path is taken only when the prefixed chunks key is absent and the
                // bare chunks key exists. Its biome key is sharedBiome, while the prefixed layout
                // uses biome.
                if (legacy) {
                    r.initialized = Boolean.parseBoolean(p.getProperty("initialized", "false"));
                    readChunks(p.getProperty("chunks", ""), r.chunks);
                    readSet(p.getProperty("doomed", ""), r.doomed);
                    r.sharedBiome = p.getProperty("sharedBiome", "");
                    r.srcX = readInt(p, "srcX", 0);
                    r.srcZ = readInt(p, "srcZ", 0);
                } else {
                    r.initialized = Boolean.parseBoolean(p.getProperty(k + "initialized", "false"));
                    readChunks(p.getProperty(k + "chunks", ""), r.chunks);
                    readSet(p.getProperty(k + "doomed", ""), r.doomed);
                    r.sharedBiome = p.getProperty(k + "biome", "");
                    r.srcX = readInt(p, k + "srcX", 0);
                    r.srcZ = readInt(p, k + "srcZ", 0);
                }
                // This only fires when the stored list was non-blank but every entry failed to
                // parse, and it keeps each realm with at least its home chunk.
                if (r.chunks.isEmpty()) r.chunks.put(ChunkPos.asLong(t.homeCx, t.homeCz), "");
            }
        } catch (IOException e) {
            ZentaZo.LOGGER.warn("No se pudo leer {}: {}", file, e.toString());
        }
        return s;
    }

    /**
     * Writes the keys as "x,z" pairs joined by semicolons, the format readSet parses. An empty set
     * gives "".
     */
    private static String join(Iterable<Long> keys) {
        StringBuilder sb = new StringBuilder();
        for (Long k : keys) {
            if (sb.length() > 0) sb.append(';');
            sb.append(ChunkPos.getX(k)).append(',').append(ChunkPos.getZ(k));
        }
        return sb.toString();
    }

    /**
     * Builds a fresh Properties and always writes the prefixed per-realm keys. A file that was
     * loaded through the legacy path is therefore saved in the new layout, without the old bare
     * keys.
     */
    public void save(Path file) {
        if (file == null) return;
        Properties p = new Properties();
        p.setProperty("running", Boolean.toString(running));
        p.setProperty("intervalMin", Integer.toString(intervalMin));
        p.setProperty("repeatPct", Integer.toString(repeatPct));
        p.setProperty("secondsLeft", Integer.toString(secondsLeft));
        p.setProperty("traderChance", Integer.toString(traderChance));
        p.setProperty("invasionChance", Integer.toString(invasionChance));
        p.setProperty("invasion", invasion);
        p.setProperty("traderUuid", traderUuid);
        p.setProperty("endBuilt", Boolean.toString(endBuilt));
        for (RealmType t : RealmType.values()) {
            RealmState r = realms.get(t);
            String k = t.id + ".";
            p.setProperty(k + "initialized", Boolean.toString(r.initialized));
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<Long, String> e : r.chunks.entrySet()) {
                if (sb.length() > 0) sb.append(';');
                // The value follows a third comma, so an empty value is written as "x,z,".
                // Splitting drops the trailing empty field, and the value reads back as "".
                sb.append(ChunkPos.getX(e.getKey())).append(',')
                        .append(ChunkPos.getZ(e.getKey())).append(',').append(e.getValue());
            }
            p.setProperty(k + "chunks", sb.toString());
            p.setProperty(k + "doomed", join(r.doomed));
            p.setProperty(k + "biome", r.sharedBiome);
            p.setProperty(k + "srcX", Integer.toString(r.srcX));
            p.setProperty(k + "srcZ", Integer.toString(r.srcZ));
        }
        // By default, Files.newOutputStream truncates an existing file before p.store writes to
        // it.
        try (OutputStream out = Files.newOutputStream(file)) {
            p.store(out, "ZentaZo");
        } catch (IOException e) {
            ZentaZo.LOGGER.warn("No se pudo guardar {}: {}", file, e.toString());
        }
    }
}
