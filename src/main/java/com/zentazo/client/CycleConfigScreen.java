/*
 * A client settings screen that shows and edits cycle settings held by the server. init lays out
 * the buttons and four sliders, and every control reports through send as an ActionPayload. tick
 * asks the server for fresh state every 20 ticks. When Net.latest is replaced by a new payload,
 * applySync refreshes labels, enabled states and slider positions, while render reads Net.latest
 * directly each frame. Sliders hold back user drags until the value settles, and removed sends any
 * value still waiting.
 */
package com.zentazo.client;

import com.zentazo.CycleState;
import com.zentazo.Net;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Ajustes de ZentaZo para clientes.
 *
 * El cliente no guarda nada: al abrir pide el estado al servidor (ActionPayload 1), se reconcilia
 * cada segundo y se muestra lo que el servidor dice. Los controles llevan el ajuste al servidor
 * con ActionPayload (2-9).
 */
public class CycleConfigScreen extends Screen {

    private int left;
    private int ticks = 0;
    /**
     * Last payload given to applySync; it is compared by reference, so widgets are refreshed only
     * when Net.latest becomes a different object.
     */
    private Net.SyncPayload shown = null;

    private Button pauseBtn, nowBtn, homeBtn, resetBtn;
    private final List<Button> presetBtns = new ArrayList<>();
    /**
     * Indices match presetBtns one to one, and applySync relies on this order to mark the preset
     * equal to the current interval.
     */
    private final int[] presets = {5, 10, 20, 30, 60};

    private ValueSlider intervalSlider, repeatSlider, traderSlider, invasionSlider;

    public CycleConfigScreen() { super(Component.literal("ZentaZo")); }

    @Override public boolean isPauseScreen() { return false; }

    private static void send(int action, int value) {
        PacketDistributor.sendToServer(new Net.ActionPayload(action, value));
    }

    @Override
    protected void init() {
        // Centres a 300-pixel column, the width of each slider and of the preset row.
        left = this.width / 2 - 150;
        int y = 46;

        pauseBtn = addRenderableWidget(Button.builder(Component.literal("Pausar"),
                b -> send(Net.SET_RUNNING, Net.latest.running() ? 0 : 1)).bounds(left, y, 96, 20).build());
        nowBtn = addRenderableWidget(Button.builder(Component.literal("Renovar ahora"),
                b -> send(Net.NOW, 0)).bounds(left + 102, y, 96, 20).build());
        homeBtn = addRenderableWidget(Button.builder(Component.literal("Ir al chunk"),
                b -> send(Net.GOTO_HOME, 0)).bounds(left + 204, y, 96, 20).build());

        y += 40;
        presetBtns.clear();
        // Buttons are 56 wide on a 61-pixel step, so the five span 4 * 61 + 56 = 300 pixels,
        // matching the sliders.
        for (int i = 0; i < presets.length; i++) {
            int m = presets[i];
            presetBtns.add(addRenderableWidget(Button.builder(Component.literal(m + " min"),
                    b -> send(Net.SET_INTERVAL, m)).bounds(left + i * 61, y, 56, 20).build()));
        }

        y += 28;
        // Starts at the default and is replaced by the server value on the first sync.
        intervalSlider = addRenderableWidget(new ValueSlider(left, y, 300, 20, "Intervalo", 1, 240, CycleState.DEFAULT_INTERVAL, " min",
                v -> send(Net.SET_INTERVAL, v)));
        y += 24;
        repeatSlider = addRenderableWidget(new ValueSlider(left, y, 300, 20, "Repetir el mismo bioma", 0, 100, CycleState.DEFAULT_REPEAT, " %",
                v -> send(Net.SET_REPEAT, v)));
        y += 24;
        traderSlider = addRenderableWidget(new ValueSlider(left, y, 300, 20, "Aparición de aldeano", 0, 100, CycleState.DEFAULT_TRADER, " %",
                v -> send(Net.SET_TRADER, v)));
        y += 24;
        invasionSlider = addRenderableWidget(new ValueSlider(left, y, 300, 20, "Invasión aleatoria", 0, 100, CycleState.DEFAULT_INVASION, " %",
                v -> send(Net.SET_INVASION, v)));

        resetBtn = addRenderableWidget(Button.builder(Component.literal("Restablecer predeterminados"),
                b -> send(Net.RESET_DEFAULTS, 0)).bounds(left, this.height - 30, 170, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Cerrar"), b -> onClose())
                .bounds(left + 180, this.height - 30, 120, 20).build());

        // init runs again whenever the widgets are rebuilt, so clearing shown makes the next tick
        // apply the current payload to the new widgets even if Net.latest is unchanged.
        shown = null;
        send(Net.REQUEST, 0); // pedir el estado ya al servidor
    }

    @Override
    public void tick() {
        // El estado autoritativo sale del servidor: refresco cada segundo.
        if (++ticks % 20 == 0) send(Net.REQUEST, 0);
        Net.SyncPayload s = Net.latest;
        if (s != shown) { shown = s; applySync(s); }
        // Sliders send their settled values only from this call, so a pending value goes out only
        // while the screen is ticking.
        intervalSlider.tick(); repeatSlider.tick(); traderSlider.tick(); invasionSlider.tick();
    }

    @Override
    public void removed() {
        // tick stops with the screen, so a value still waiting out its 400 ms is sent now.
        for (ValueSlider v : new ValueSlider[]{intervalSlider, repeatSlider, traderSlider, invasionSlider}) {
            if (v.dirty) v.onApply.accept(v.current());
        }
    }

    private void applySync(Net.SyncPayload s) {
        // Editing needs both a ZentaZo world and permission, but travelling to the chunk only
        // needs an active world.
        boolean canAct = s.active() && s.canEdit();
        pauseBtn.setMessage(Component.literal(s.running() ? "Pausar" : "Reanudar"));
        pauseBtn.active = canAct;
        nowBtn.active = canAct;
        resetBtn.active = canAct;
        homeBtn.active = s.active();
        for (int i = 0; i < presetBtns.size(); i++) {
            Button b = presetBtns.get(i);
            b.setMessage(Component.literal((s.intervalMin() == presets[i] ? "▶ " : "") + presets[i] + " min"));
            b.active = canAct;
        }
        for (ValueSlider v : new ValueSlider[]{intervalSlider, repeatSlider, traderSlider, invasionSlider}) v.active = canAct;
        // Each slider may ignore these values while the user is still adjusting it.
        intervalSlider.setFromServer(s.intervalMin());
        repeatSlider.setFromServer(s.repeatPct());
        traderSlider.setFromServer(s.traderChance());
        invasionSlider.setFromServer(s.invasionChance());
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        // Translucent black panel with a 10-pixel margin around the 300-pixel column.
        g.fill(left - 10, 6, left + 310, this.height - 6, 0x99000000);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        Net.SyncPayload s = Net.latest;
        g.drawCenteredString(font, Component.literal("ZentaZo"), this.width / 2, 14, 0xFFD955);
        // In a world of another type only the title and this warning are drawn, and the return
        // skips everything else.
        if (!s.active()) {
            g.drawCenteredString(font, Component.literal("Este mundo no se creó con el tipo de mundo ZentaZo"), this.width / 2, 30, 0xFF5555);
            return;
        }
        String timer = s.running()
                ? "Próxima renovación en " + s.secondsLeft() / 60 + ":" + String.format("%02d", s.secondsLeft() % 60)
                : "Temporizador en pausa";
        g.drawCenteredString(font, Component.literal(timer), this.width / 2, 30, s.running() ? 0x55FF55 : 0xAAAAAA);
        g.drawString(font, Component.literal("Intervalo rápido:"), left, 76, 0xDDDDDD);

        int y = 216;
        // Nether and End counts appear only when they are above zero.
        String chunks = "Chunks — Overworld: " + s.owChunks()
                + (s.netherChunks() > 0 ? " · Nether: " + s.netherChunks() : "")
                + (s.endChunks() > 0 ? " · End: " + s.endChunks() : "");
        g.drawString(font, Component.literal(chunks), left, y, 0xDDDDDD);

        if (!s.biome().isEmpty()) {
            // The biome string becomes a vanilla translation key, so an empty value is skipped by
            // the check above.
            g.drawString(font, Component.literal("Bioma actual: ")
                    .append(Component.translatable("biome.minecraft." + s.biome())), left, y + 12, 0x77DDFF);
        }
        g.drawString(font, Component.literal(s.invasion() ? "¡Hay una invasión en curso!" : "Sin invasión en curso"),
                left, y + 24, s.invasion() ? 0xFF5555 : 0x999999);

        if (!s.canEdit()) {
            g.drawCenteredString(font, Component.literal("Solo lectura: no tienes permiso para cambiar los ajustes"),
                    this.width / 2, this.height - 44, 0xFFAA00);
        }
    }

    /** Deslizador que envía el valor al servidor cuando lleva 400 ms sin cambiar (sin inundar paquetes). */
    static class ValueSlider extends AbstractSliderButton {
        private final String label;
        private final String suffix;
        private final int min, max;
        private final IntConsumer onApply;
        /**
         * Time until which server values are ignored, set 1.5 s after the last user change.
         */
        private long lockUntil = 0L;
        /**
         * True while a user change has not yet been sent to the server.
         */
        private boolean dirty = false;
        private long lastChange = 0L;

        ValueSlider(int x, int y, int w, int h, String label, int min, int max, int initial,
                    String suffix, IntConsumer onApply) {
            // Converts the start value into the slider's 0..1 fraction, for example 10 on the
            // 1..240 interval slider gives 9 / 239 ≈ 0.038.
            super(x, y, w, h, Component.empty(), (initial - min) / (double) (max - min));
            this.label = label;
            this.suffix = suffix;
            this.min = min;
            this.max = max;
            this.onApply = onApply;
            updateMessage();
        }

        /**
         * Maps the fraction back and rounds, so 0.5 on the 1..240 slider gives 1 + 119.5 = 120.5,
         * which rounds to 121.
         */
        int current() { return (int) Math.round(min + value * (max - min)); }

        @Override protected void updateMessage() {
            setMessage(Component.literal(label + ": " + current() + suffix));
        }

        /**
         * Runs on each drag change but only records the time, so dragging does not flood the
         * server with packets.
         */
        @Override protected void applyValue() {
            dirty = true;
            lastChange = System.currentTimeMillis();
            lockUntil = lastChange + 1500L;
        }

        void tick() {
            // Sends once the value has been still for more than 400 ms, checked once per screen
            // tick, so a continuous drag sends only its final value.
            if (dirty && System.currentTimeMillis() - lastChange > 400L) {
                dirty = false;
                onApply.accept(current());
            }
        }

        /** Muestra el valor que llega del servidor, salvo si hay un cambio pendiente de enviar o
         *  aún no han pasado 1,5 s desde el último cambio del usuario. */
        void setFromServer(int v) {
            // Without the 1.5 s lock, a sync sent before the server applied the change would snap
            // the slider back to the old value.
            if (dirty || System.currentTimeMillis() < lockUntil) return;
            // Uses the same mapping as the constructor, so current() then returns v again.
            value = (v - min) / (double) (max - min);
            updateMessage();
        }
    }
}
