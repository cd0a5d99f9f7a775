// Stand-in for the host (Minecraft 1.21.1), not the real class: a widget with bounds, a label and an active flag.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    private static final Font FONT = new Font();

    private final int x, y, width, height;
    private Component message;
    public boolean active = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public Component getMessage() { return message; }

    public void setMessage(Component message) { this.message = message; }

    /** Draws the label centred in the widget, as "[label]", with " (inactivo)" when inactive. */
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        String text = "[" + message.getString() + "]" + (active ? "" : " (inactivo)");
        g.drawCenteredString(FONT, Component.literal(text), x + width / 2, y + (height - 8) / 2, active ? 0xFFFFFF : 0xA0A0A0);
    }
}
