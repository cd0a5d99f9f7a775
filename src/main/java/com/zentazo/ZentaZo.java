/*
 * Wires the mod into the loader when it is constructed. The server config spec and the network
 * payload handlers go on the mod bus. Command registration, server start, stop and tick, player
 * login, dimension travel and right-clicks on blocks go on the game bus. Most of these are handed
 * to Cycle; the rest go to CycleCommands, Net and Expansion. Cycle gets start once the server has
 * started, tick after every server tick, and stop while the server shuts down.
 */
package com.zentazo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/** Entrada del mod: registra la configuración, la red, los comandos y los eventos del ciclo. */
@Mod(ZentaZo.MODID)
public class ZentaZo {
    public static final String MODID = "zentazo";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    public ZentaZo(IEventBus modBus, ModContainer container) {
        // A SERVER config is kept per world; the tests write its values to
        // serverconfig/zentazo-server.toml inside the world folder before starting.
        container.registerConfig(ModConfig.Type.SERVER, Config.SPEC);
        // RegisterPayloadHandlersEvent is fired on the mod bus, so it cannot go on
        // NeoForge.EVENT_BUS with the others.
        modBus.addListener(RegisterPayloadHandlersEvent.class, Net::register);
        IEventBus bus = NeoForge.EVENT_BUS;
        bus.addListener(RegisterCommandsEvent.class, e -> CycleCommands.register(e.getDispatcher()));
        bus.addListener(ServerStartedEvent.class, e -> Cycle.start(e.getServer()));
        bus.addListener(ServerStoppingEvent.class, e -> Cycle.stop());
        // The Post phase runs after the server has done its own work for the tick.
        bus.addListener(ServerTickEvent.Post.class, e -> Cycle.tick(e.getServer()));
        bus.addListener(PlayerEvent.PlayerLoggedInEvent.class, e -> {
            // The event hands over a Player; only a ServerPlayer reaches onLogin.
            if (e.getEntity() instanceof ServerPlayer p) Cycle.onLogin(p);
        });
        bus.addListener(EntityTravelToDimensionEvent.class, Cycle::onTravel);
        bus.addListener(PlayerInteractEvent.RightClickBlock.class, Expansion::onRightClickBlock);
    }
}
