package com.zentazo.client;

import com.zentazo.ZentaZo;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/** Entrada del cliente: el panel de ajustes es la pantalla de configuración del mod. */
@Mod(value = ZentaZo.MODID, dist = Dist.CLIENT)
public class ZentaZoClient {
    public ZentaZoClient(IEventBus modBus, ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class, (mod, parent) -> new CycleConfigScreen());
    }
}
