/*
 * Carries the settings GUI traffic. Under protocol version "1", register binds ActionPayload to
 * onAction on the server and SyncPayload to onSync on the client. On the server's main thread, an
 * action is checked against canEdit and applied to the shared Cycle.state with its values clamped.
 * The state is saved and the bar updated only when something changed, and the client always gets a
 * fresh snapshot from build. The client keeps just the newest snapshot in latest, which holds
 * EMPTY until the first reply arrives.
 */
package com.zentazo;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Red del GUI: payloads de acción (cliente→servidor) y de estado (servidor→cliente). */
public final class Net {
    private Net() {}

    /** Acciones del GUI (cliente → servidor). */
    public static final int REQUEST = 1;       // pedir estado sin cambiar nada (apertura)
    /**
     * onAction clamps this to 1..240. It also shortens the current countdown if the countdown now
     * exceeds the new interval.
     */
    public static final int SET_INTERVAL = 2;  // value = minutos
    public static final int SET_REPEAT = 3;    // value = %
    public static final int SET_RUNNING = 4;   // value = 0/1
    /**
     * Besides the one-second countdown, this also sets running to true, so it resumes a paused
     * cycle.
     */
    public static final int NOW = 5;           // fuerza la siguiente renovación a un countdown de 1 s
    public static final int SET_TRADER = 6;    // value = % aparición mercader ambulante
    public static final int SET_INVASION = 7;  // value = % aparición invasión (estructuras)
    public static final int GOTO_HOME = 8;     // teletransportarse a la isla
    public static final int RESET_DEFAULTS = 9; // restablece los valores por defecto (conserva la pausa)

    /** Último estado recibido (cliente). */
    public static volatile SyncPayload latest = SyncPayload.EMPTY;

    /** value-int: intervalo, %, etc. según el tipo de acción. */
    public record ActionPayload(int action, int value) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<ActionPayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("zentazo", "action"));
        /**
         * Writes action and then value as two ints, and the reader pulls them back in that same
         * order.
         */
        public static final StreamCodec<ByteBuf, ActionPayload> STREAM_CODEC = StreamCodec.of(
                (buf, p) -> { buf.writeInt(p.action()); buf.writeInt(p.value()); },
                buf -> new ActionPayload(buf.readInt(), buf.readInt()));
        @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Estado completo del ciclo hacia el GUI. {@code active=false} si las dimensiones no existen. */
    public record SyncPayload(boolean active, boolean canEdit, boolean running, int intervalMin,
                              int repeatPct, int secondsLeft,
                              int traderChance, int invasionChance,
                              int owChunks, int netherChunks, int endChunks,
                              boolean invasion, String biome) implements CustomPacketPayload {
        /**
         * The fallback sent while the cycle is inactive. The numbers match the values
         * RESET_DEFAULTS restores.
         */
        public static final SyncPayload EMPTY =
                new SyncPayload(false, false, true, CycleState.DEFAULT_INTERVAL, CycleState.DEFAULT_REPEAT,
                        CycleState.DEFAULT_INTERVAL * 60, CycleState.DEFAULT_TRADER, CycleState.DEFAULT_INVASION,
                        1, 0, 0, false, "");
        public static final CustomPacketPayload.Type<SyncPayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("zentazo", "sync"));
        public static final StreamCodec<ByteBuf, SyncPayload> STREAM_CODEC = StreamCodec.of(
                SyncPayload::write, SyncPayload::read);

        /**
         * The field order is three booleans, eight ints, the invasion boolean and a UTF-8 biome
         * string. read must consume exactly this sequence, so a new field goes into both methods
         * at the same position.
         */
        static void write(ByteBuf b, SyncPayload p) {
            b.writeBoolean(p.active()); b.writeBoolean(p.canEdit()); b.writeBoolean(p.running());
            b.writeInt(p.intervalMin()); b.writeInt(p.repeatPct()); b.writeInt(p.secondsLeft());
            b.writeInt(p.traderChance()); b.writeInt(p.invasionChance());
            b.writeInt(p.owChunks()); b.writeInt(p.netherChunks()); b.writeInt(p.endChunks());
            b.writeBoolean(p.invasion());
            ByteBufCodecs.STRING_UTF8.encode(b, p.biome());
        }
        static SyncPayload read(ByteBuf b) {
            return new SyncPayload(b.readBoolean(), b.readBoolean(), b.readBoolean(), b.readInt(),
                    b.readInt(), b.readInt(), b.readInt(), b.readInt(), b.readInt(), b.readInt(),
                    b.readInt(), b.readBoolean(), ByteBufCodecs.STRING_UTF8.decode(b));
        }
        @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar r = event.registrar("1");
        r.playToServer(ActionPayload.TYPE, ActionPayload.STREAM_CODEC, Net::onAction);
        r.playToClient(SyncPayload.TYPE, SyncPayload.STREAM_CODEC, Net::onSync);
    }

    // --- Cliente: recibir estado

    static void onSync(SyncPayload p, IPayloadContext ctx) {
        // Assigned straight from the handler without enqueueWork; the volatile field makes the new
        // reference visible to whichever thread reads latest next.
        latest = p;
    }

    // --- Servidor: recibir acción, validar permiso, aplicar y responder

    static boolean canEdit(ServerPlayer p) {
        // With the config flag off, editing needs permission level 2 or ownership of a
        // singleplayer world.
        if (Config.GUI_EVERYONE_CAN_EDIT.get()) return true;
        return p.hasPermissions(2) || p.server.isSingleplayerOwner(p.getGameProfile());
    }

    /**
     * Assumes lo <= hi. For example, clamp(300, 1, 240) gives 240 and clamp(-5, 0, 100) gives 0.
     */
    static int clamp(int v, int lo, int hi) { return Math.max(lo, Math.min(hi, v)); }

    static void onAction(ActionPayload p, IPayloadContext ctx) {
        // enqueueWork defers the body to the main thread, so Cycle.state is only touched there and
        // never on the network thread.
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            if (!Cycle.active) { send(sp); return; }   // dimensiones inexistentes: solo informar
            boolean edit = canEdit(sp);
            CycleState s = Cycle.state;
            boolean changed = false;
            switch (p.action()) {
                // Example: an interval of 10 with 900 seconds left, set to 5, gives min(900, 300)
                // = 300. Raising the interval never lengthens a countdown that is already running.
                case SET_INTERVAL -> { if (edit) { s.intervalMin = clamp(p.value(), 1, 240);
                    s.secondsLeft = Math.min(s.secondsLeft, s.intervalMin * 60); changed = true; } }
                case SET_REPEAT -> { if (edit) { s.repeatPct = clamp(p.value(), 0, 100); changed = true; } }
                case SET_RUNNING -> { if (edit) { s.running = p.value() != 0; changed = true; } }
                case NOW -> { if (edit) { s.running = true; s.secondsLeft = 1; changed = true; } }
                case SET_TRADER -> { if (edit) { s.traderChance = clamp(p.value(), 0, 100); changed = true; } }
                case SET_INVASION -> { if (edit) { s.invasionChance = clamp(p.value(), 0, 100); changed = true; } }
                // GOTO_HOME leaves changed false, so nothing is saved, but the state is still sent
                // back.
                case GOTO_HOME -> Cycle.sendToIsland(sp);   // no requiere "poder editar"
                case RESET_DEFAULTS -> {                    // reconstruir la config por defecto
                    if (edit) {
                        s.intervalMin = CycleState.DEFAULT_INTERVAL; s.repeatPct = CycleState.DEFAULT_REPEAT;
                        s.traderChance = CycleState.DEFAULT_TRADER; s.invasionChance = CycleState.DEFAULT_INVASION;
                        // running is left as it is, and the countdown is capped to the default
                        // interval in the same way SET_INTERVAL caps it.
                        s.secondsLeft = Math.min(s.secondsLeft, s.intervalMin * 60); changed = true;
                    }
                }
                // REQUEST and unknown action codes change nothing and only lead to the reply
                // below. Cases refused because edit is false end the same way.
                default -> {}
            }
            if (changed) { s.save(Cycle.file); Cycle.updateBar(); }
            send(sp);
        });
    }

    /** Envía el estado actual al jugador (usado al abrir el GUI y tras cada acción). */
    static void send(ServerPlayer sp) {
        PacketDistributor.sendToPlayer(sp, build(sp));
    }

    /**
     * Returns EMPTY while the cycle is inactive. Otherwise the overworld chunk count is always
     * read, and the Nether and End counts are 0 unless Cycle.isActive reports that realm. invasion
     * is true whenever Invasions.cur is set, and the biome shown is the overworld's sharedBiome.
     */
    static SyncPayload build(ServerPlayer sp) {
        if (!Cycle.active) return SyncPayload.EMPTY;
        CycleState s = Cycle.state;
        int ow = s.realm(RealmType.OVERWORLD).chunks.size();
        int ne = Cycle.isActive(RealmType.NETHER) ? s.realm(RealmType.NETHER).chunks.size() : 0;
        int en = Cycle.isActive(RealmType.END) ? s.realm(RealmType.END).chunks.size() : 0;
        return new SyncPayload(true, canEdit(sp), s.running, s.intervalMin, s.repeatPct, s.secondsLeft,
                s.traderChance, s.invasionChance, ow, ne, en,
                Invasions.cur != null, s.realm(RealmType.OVERWORLD).sharedBiome);
    }
}
