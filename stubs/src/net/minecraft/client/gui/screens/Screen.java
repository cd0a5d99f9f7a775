// Stand-in for the host (Minecraft 1.21.1), not the real class: a screen with a size, a font and its widgets.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public class Screen {
    private final Component title;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private boolean closed = false;
    protected int width, height;
    protected Font font;

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }

    /** Host: sizes the screen and builds its widgets anew. */
    public void init(int width, int height) {
        this.width = width;
        this.height = height;
        this.font = new Font();
        widgets.clear();
        init();
    }

    protected void init() {}

    public void tick() {}

    /** Draws the background, then the widgets. */
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        for (AbstractWidget w : widgets) w.render(g, mouseX, mouseY, partialTick);
    }

    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    /** Closing takes the screen away, which the host reports to it through removed(). */
    public void onClose() {
        closed = true;
        removed();
    }

    public void removed() {}

    public boolean isPauseScreen() { return true; }

    /** Host: the widgets, in the order they were added. */
    public List<AbstractWidget> widgets() { return widgets; }

    /** Host: whether onClose has run. */
    public boolean isClosed() { return closed; }
}
