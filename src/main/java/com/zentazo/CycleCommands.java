/*
 * Registers the /zentazo command tree with Brigadier and routes each subcommand to a handler that
 * reads or changes the shared Cycle.state, or calls into Cycle, Invasions, SpecialBlock and
 * WarBanner. Every handler first calls off(), which rejects the command when Cycle.active is
 * false. Each handler returns 1 on success or 0 on failure as the command result. Setting handlers
 * write one state field and then persist the whole state with save(Cycle.file); interval and
 * pause/resume also refresh the bar. Access is layered: settings and actions need canEdit, give,
 * trader and invasion need permission level 2, and menu, start, status and chunks are open to all.
 * The menu's chat buttons only run these same commands, so clicks go through the same checks.
 */
package com.zentazo;

import java.util.Arrays;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

/** /zentazo command tree. */
public final class CycleCommands {
    private CycleCommands() {}

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        // The bare root runs the menu, the same as "menu". Integer argument ranges are enforced by
        // Brigadier before any handler runs, so handlers never see an interval outside 1..240 or a
        // percent outside 0..100.
        d.register(Commands.literal("zentazo")
            .executes(c -> menu(c.getSource()))
            .then(Commands.literal("menu").executes(c -> menu(c.getSource())))
            .then(Commands.literal("interval").requires(CycleCommands::canEdit).then(Commands.argument("minutes", IntegerArgumentType.integer(1, 240))
                .executes(c -> setInterval(c.getSource(), IntegerArgumentType.getInteger(c, "minutes")))))
            .then(Commands.literal("repeat").requires(CycleCommands::canEdit).then(Commands.argument("percent", IntegerArgumentType.integer(0, 100))
                .executes(c -> setRepeat(c.getSource(), IntegerArgumentType.getInteger(c, "percent")))))
            .then(Commands.literal("pause").requires(CycleCommands::canEdit).executes(c -> setRunning(c.getSource(), false)))
            .then(Commands.literal("resume").requires(CycleCommands::canEdit).executes(c -> setRunning(c.getSource(), true)))
            .then(Commands.literal("now").requires(CycleCommands::canEdit).executes(c -> now(c.getSource())))
            .then(Commands.literal("start").executes(c -> start(c.getSource())))
            .then(Commands.literal("status").executes(c -> status(c.getSource())))
            .then(Commands.literal("ring").requires(CycleCommands::canEdit).executes(c -> ring(c.getSource())))
            .then(Commands.literal("chunks").executes(c -> chunks(c.getSource())))
            .then(Commands.literal("give").requires(s -> s.hasPermission(2))
                .then(Commands.literal("expansion")
                    .executes(c -> give(c.getSource(), SpecialBlock.EXPANSION, 1))
                    .then(Commands.argument("amount", IntegerArgumentType.integer(1, 64))
                        .executes(c -> give(c.getSource(), SpecialBlock.EXPANSION, IntegerArgumentType.getInteger(c, "amount")))))
                .then(Commands.literal("contraction")
                    .executes(c -> give(c.getSource(), SpecialBlock.CONTRACTION, 1))
                    .then(Commands.argument("amount", IntegerArgumentType.integer(1, 64))
                        .executes(c -> give(c.getSource(), SpecialBlock.CONTRACTION, IntegerArgumentType.getInteger(c, "amount")))))
                .then(Commands.literal("banner")
                    .then(Commands.argument("theme", StringArgumentType.word())
                        .suggests((ctx, b) -> SharedSuggestionProvider.suggest(
                                Arrays.stream(InvasionTheme.values()).map(t -> t.id), b))
                        .then(Commands.argument("level", IntegerArgumentType.integer(1, 3))
                            .executes(c -> giveBanner(c.getSource(), StringArgumentType.getString(c, "theme"),
                                IntegerArgumentType.getInteger(c, "level")))))))
            .then(Commands.literal("trader").requires(s -> s.hasPermission(2))
                .then(Commands.literal("spawn")
                    .then(Commands.literal("expansion").executes(c -> traderSpawn(c.getSource(), false)))
                    .then(Commands.literal("war").executes(c -> traderSpawn(c.getSource(), true))))
                .then(Commands.literal("chance")
                    .then(Commands.argument("percent", IntegerArgumentType.integer(0, 100))
                        .executes(c -> traderChance(c.getSource(), IntegerArgumentType.getInteger(c, "percent"))))))
            .then(Commands.literal("invasion").requires(s -> s.hasPermission(2))
                .then(Commands.literal("start")
                    .then(Commands.argument("theme", StringArgumentType.word())
                        .suggests((ctx, b) -> SharedSuggestionProvider.suggest(
                                Arrays.stream(InvasionTheme.values()).map(t -> t.id), b))
                        .then(Commands.argument("level", IntegerArgumentType.integer(1, 3))
                            .executes(c -> invasionStart(c.getSource(), StringArgumentType.getString(c, "theme"),
                                IntegerArgumentType.getInteger(c, "level"))))))
                .then(Commands.literal("stop").executes(c -> invasionStop(c.getSource())))
                .then(Commands.literal("chance")
                    .then(Commands.argument("percent", IntegerArgumentType.integer(0, 100))
                        .executes(c -> invasionChance(c.getSource(), IntegerArgumentType.getInteger(c, "percent"))))))
        );
    }

    /**
     * Returns true when the command must stop, after already telling the sender why; callers then
     * return 0.
     */
    private static boolean off(CommandSourceStack src) {
        if (Cycle.active) return false;
        src.sendFailure(Component.literal("Este mundo no se creó con el tipo de mundo 'ZentaZo'."));
        return true;
    }

    /** The screen's rule (Net.canEdit) for the settings and actions; operators and the console always may. */
    private static boolean canEdit(CommandSourceStack s) {
        // && binds tighter than ||, so this reads as level 2, or (a player and Net.canEdit). A
        // non-player entity below level 2 is refused.
        return s.hasPermission(2) || s.getEntity() instanceof ServerPlayer p && Net.canEdit(p);
    }

    /**
     * false keeps the reply from also being broadcast to operators.
     */
    private static void say(CommandSourceStack src, Component msg) { src.sendSuccess(() -> msg, false); }

    /** A clickable chat button that runs a command. */
    private static MutableComponent btn(String label, String cmd, String hover, ChatFormatting color) {
        // Clicking the label makes the client run cmd as if typed, so the normal permission rules
        // still apply.
        return Component.literal(label).withStyle(s -> s.withColor(color)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, cmd))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        Component.literal(hover))));
    }

    /** /zentazo — clickable control panel. */
    private static int menu(CommandSourceStack src) {
        if (off(src)) return 0;
        CycleState s = Cycle.state;
        say(src, Component.literal("━━━━━━ ZentaZo ━━━━━━").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));

        MutableComponent a = Component.literal("Intervalo: " + s.intervalMin + " min  ").withStyle(ChatFormatting.YELLOW);
        // Preset buttons; each value lies inside the 1..240 interval range. For example, "[20]"
        // runs "/zentazo interval 20".
        for (int m : new int[]{5, 10, 20, 30, 60}) a.append(btn("[" + m + "]", "/zentazo interval " + m, "Cada " + m + " min", ChatFormatting.GREEN)).append(" ");
        say(src, a);

        MutableComponent b = Component.literal("Repetir bioma: " + s.repeatPct + "%  ").withStyle(ChatFormatting.YELLOW);
        // Presets lie inside the 0..100 repeat range; the label shows the value with a percent
        // sign.
        for (int p : new int[]{0, 10, 25, 50, 75}) b.append(btn("[" + p + "%]", "/zentazo repeat " + p, p + "% de repetir el mismo bioma", ChatFormatting.AQUA)).append(" ");
        say(src, b);

        // These buttons are shown to every sender, but the pause, resume and now commands they run
        // still require canEdit.
        MutableComponent c = Component.empty();
        c.append(btn("[⏸ Pausar]", "/zentazo pause", "Detiene el temporizador", ChatFormatting.RED)).append(" ");
        c.append(btn("[▶ Reanudar]", "/zentazo resume", "Reanuda el temporizador", ChatFormatting.GREEN)).append(" ");
        c.append(btn("[⟳ Renovar ahora]", "/zentazo now", "Renueva los chunks en 1 segundo", ChatFormatting.LIGHT_PURPLE)).append(" ");
        c.append(btn("[⌂ Ir al chunk]", "/zentazo start", "Te teletransporta al chunk renovable", ChatFormatting.WHITE));
        say(src, c);

        // Only realms that Cycle reports active get a line. The biome name is appended only when
        // sharedBiome is non-empty, using the key biome.minecraft.<id>, for example
        // biome.minecraft.plains.
        for (RealmType t : RealmType.values()) {
            if (!Cycle.isActive(t)) continue;
            CycleState.RealmState rs = s.realm(t);
            MutableComponent line = Component.literal(t.id + ": " + rs.chunks.size() + " chunk(s)  ").withStyle(ChatFormatting.YELLOW);
            if (!rs.sharedBiome.isEmpty()) line.append(Component.translatable("biome.minecraft." + rs.sharedBiome).withStyle(ChatFormatting.AQUA));
            say(src, line);
        }
        say(src, btn("[Ver lista de chunks]", "/zentazo chunks", "Chunks de tu reino", ChatFormatting.GRAY));
        return 1;
    }

    private static int setInterval(CommandSourceStack src, int minutes) {
        if (off(src)) return 0;
        Cycle.state.intervalMin = minutes;
        // Clamps the running countdown: with 900 s left and a new interval of 5 min, min(900, 300)
        // gives 300, so a shorter interval takes effect at once. A longer one leaves the current
        // countdown as is. 240 × 60 = 14400, so the product cannot overflow.
        Cycle.state.secondsLeft = Math.min(Cycle.state.secondsLeft, minutes * 60);
        // Persist first so the bar reflects the saved values.
        Cycle.state.save(Cycle.file);
        Cycle.updateBar();
        say(src, Component.literal("Intervalo cambiado a " + minutes + " min.").withStyle(ChatFormatting.YELLOW));
        return 1;
    }

    private static int setRepeat(CommandSourceStack src, int pct) {
        if (off(src)) return 0;
        Cycle.state.repeatPct = pct;
        Cycle.state.save(Cycle.file);
        say(src, Component.literal("Probabilidad de repetir bioma: " + pct + "%.").withStyle(ChatFormatting.YELLOW));
        return 1;
    }

    private static int setRunning(CommandSourceStack src, boolean running) {
        if (off(src)) return 0;
        Cycle.state.running = running;
        Cycle.state.save(Cycle.file);
        Cycle.updateBar();
        say(src, Component.literal(running ? "Temporizador reanudado." : "Temporizador en pausa.").withStyle(ChatFormatting.YELLOW));
        return 1;
    }

    private static int now(CommandSourceStack src) {
        if (off(src)) return 0;
        // Rather than renewing here, this arms the timer: it forces it running with one second
        // left, matching the button's hover text. Nothing is saved in this handler.
        Cycle.state.running = true;
        Cycle.state.secondsLeft = 1;
        say(src, Component.literal("Renovando los chunks...").withStyle(ChatFormatting.YELLOW));
        return 1;
    }

    private static int start(CommandSourceStack src) {
        if (off(src)) return 0;
        // From the console or another non-player source, this returns 0 without a message.
        if (src.getEntity() instanceof ServerPlayer p) {
            Cycle.sendToIsland(p);
            return 1;
        }
        return 0;
    }

    private static int ring(CommandSourceStack src) {
        if (off(src)) return 0;
        // Always rebuilds the ring in the overworld, whichever dimension the sender is in.
        Cycle.placeRing(src.getServer().overworld());
        say(src, Component.literal("Aro de piedra reparado.").withStyle(ChatFormatting.YELLOW));
        return 1;
    }

    private static int status(CommandSourceStack src) {
        if (off(src)) return 0;
        CycleState s = Cycle.state;
        say(src, Component.literal("Intervalo " + s.intervalMin + " min | repetir " + s.repeatPct
                + "% | quedan " + s.secondsLeft + " s | " + (s.running ? "activo" : "en pausa")
                + " | mercader: " + s.traderChance + "% | invasión: " + s.invasionChance + "%")
                .withStyle(ChatFormatting.GRAY));
        return 1;
    }

    private static int chunks(CommandSourceStack src) {
        if (off(src)) return 0;
        // RealmType.of can give null for a dimension that is not a realm; in that case, or when
        // the realm is inactive, the overworld list is shown.
        RealmType realm = RealmType.of(src.getLevel().dimension());
        if (realm == null || !Cycle.isActive(realm)) realm = RealmType.OVERWORLD;
        CycleState.RealmState rs = Cycle.state.realm(realm);
        say(src, Component.literal("Chunks de " + realm.id + ":").withStyle(ChatFormatting.YELLOW));
        // Keys are packed chunk positions, unpacked with ChunkPos.getX and getZ. Chunks also
        // present in doomed get the red destruction mark.
        for (long k : rs.chunks.keySet()) {
            MutableComponent line = Component.literal(
                    "  (" + ChunkPos.getX(k) + ", " + ChunkPos.getZ(k) + ")").withStyle(ChatFormatting.GRAY);
            if (rs.doomed.contains(k)) line.append(Component.literal("  ✖ se destruirá").withStyle(ChatFormatting.RED));
            say(src, line);
        }
        return 1;
    }

    private static int give(CommandSourceStack src, SpecialBlock block, int amount)
            throws CommandSyntaxException {
        if (off(src)) return 0;
        // Throws CommandSyntaxException for non-players, which Brigadier reports as a failure; the
        // throws clause exists for this. The inactive-world check runs first.
        ServerPlayer p = src.getPlayerOrException();
        p.addItem(block.create(amount));
        say(src, Component.literal("Recibiste " + amount + " × " + block.displayName + ".").withStyle(ChatFormatting.GREEN));
        return 1;
    }

    private static int giveBanner(CommandSourceStack src, String themeId, int level)
            throws CommandSyntaxException {
        if (off(src)) return 0;
        // The theme is checked before the player lookup, so an unknown theme is reported even from
        // the console, together with the list of valid ids.
        InvasionTheme t = InvasionTheme.byId(themeId);
        if (t == null) {
            src.sendFailure(Component.literal("Tema desconocido. Temas: " + String.join(", ",
                    Arrays.stream(InvasionTheme.values()).map(x -> x.id).toList())));
            return 0;
        }
        ServerPlayer p = src.getPlayerOrException();
        // level is already 1..3 from the argument, matching the three banner price levels.
        p.addItem(WarBanner.create(t, level));
        say(src, Component.literal("Recibiste un Estandarte de guerra: " + t.displayName + " (nivel " + level + ").")
                .withStyle(ChatFormatting.GREEN));
        return 1;
    }

    private static int traderSpawn(CommandSourceStack src, boolean war) {
        if (off(src)) return 0;
        // The war flag picks between the two kinds of trader; a false result turns into a failure
        // message and 0.
        boolean ok = Cycle.spawnTrader(src.getServer(), war);
        if (!ok) src.sendFailure(Component.literal("No se pudo crear al mercader."));
        return ok ? 1 : 0;
    }

    private static int traderChance(CommandSourceStack src, int pct) {
        if (off(src)) return 0;
        Cycle.state.traderChance = pct;
        Cycle.state.save(Cycle.file);
        say(src, Component.literal("Probabilidad de mercader por renovación: " + pct + "%.").withStyle(ChatFormatting.YELLOW));
        return 1;
    }

    private static int invasionStart(CommandSourceStack src, String themeId, int level) {
        if (off(src)) return 0;
        InvasionTheme t = InvasionTheme.byId(themeId);
        if (t == null) { src.sendFailure(Component.literal("Tema desconocido.")); return 0; }
        // startRandomSite returns null on success and an error text otherwise. No success message
        // is sent here.
        String err = Invasions.startRandomSite(src.getServer(), t, level);
        if (err != null) { src.sendFailure(Component.literal(err)); return 0; }
        return 1;
    }

    private static int invasionStop(CommandSourceStack src) {
        if (off(src)) return 0;
        // Returns 1 whatever the invasion state; the reason text is passed to abort.
        Invasions.abort(src.getServer(), "Un administrador ha detenido la invasión.");
        return 1;
    }

    private static int invasionChance(CommandSourceStack src, int pct) {
        if (off(src)) return 0;
        // Like the trader chance, this is a percentage from 0..100, and it is saved at once so it
        // survives a restart.
        Cycle.state.invasionChance = pct;
        Cycle.state.save(Cycle.file);
        say(src, Component.literal("Probabilidad de invasión por renovación: " + pct + "%.").withStyle(ChatFormatting.YELLOW));
        return 1;
    }
}
