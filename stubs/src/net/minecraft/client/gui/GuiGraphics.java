// Stand-in for the host (Minecraft 1.21.1), not the real class: collects the text drawn on a screen so the
// host can print it.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private record Drawn(int x, int y, String text) {}

    private final List<Drawn> drawn = new ArrayList<>();

    /** Rectangles are not part of the text view. */
    public void fill(int x1, int y1, int x2, int y2, int color) {}

    public void drawString(Font font, Component text, int x, int y, int color) {
        drawn.add(new Drawn(x, y, text.getString()));
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        String s = text.getString();
        drawn.add(new Drawn(x - font.width(s) / 2, y, s));
    }

    /** Host: one line per y, top to bottom; strings on the same y joined left to right. */
    public List<String> lines() {
        List<Drawn> sorted = new ArrayList<>(drawn);
        sorted.sort(Comparator.comparingInt(Drawn::y).thenComparingInt(Drawn::x));
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < sorted.size(); i++) {
            if (i > 0 && sorted.get(i).y() == sorted.get(i - 1).y()) {
                lines.set(lines.size() - 1, lines.get(lines.size() - 1) + "  " + sorted.get(i).text());
            } else {
                lines.add(sorted.get(i).text());
            }
        }
        return lines;
    }
}
