// Stand-in for the host (Minecraft 1.21.1), not the real class: the host's part for an open screen, which the
// example drives with text commands.
package host;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;

public class ScreenDriver {
    public static final int WIDTH = 400, HEIGHT = 300;
    private static final Pattern NUMBER = Pattern.compile("-?\\d+");

    private Screen screen;

    public void open(Screen screen) {
        this.screen = screen;
        screen.init(WIDTH, HEIGHT);
    }

    public boolean isClosed() { return screen == null || screen.isClosed(); }

    public void tick() {
        if (!isClosed()) screen.tick();
    }

    /** The drawn text, line by line, then each widget with its label and state. */
    public String text() {
        if (isClosed()) return "(no hay pantalla abierta)";
        GuiGraphics g = new GuiGraphics();
        screen.render(g, -1, -1, 0f);
        StringBuilder sb = new StringBuilder();
        for (String line : g.lines()) sb.append(line).append('\n');
        sb.append("Controles:\n");
        for (AbstractWidget w : screen.widgets()) {
            sb.append(w instanceof AbstractSliderButton ? "  deslizador " : "  botón ")
                    .append(w.getMessage().getString())
                    .append(w.active ? "" : " (inactivo)").append('\n');
        }
        return sb.toString();
    }

    /** Presses the button whose label equals the text (else the first that contains it), ignoring a leading "▶ ". */
    public boolean click(String label) {
        if (isClosed()) return false;
        Button found = null;
        for (AbstractWidget w : screen.widgets()) {
            if (!(w instanceof Button b)) continue;
            String shown = b.getMessage().getString().replaceFirst("^▶ ", "");
            if (shown.equals(label)) { found = b; break; }
            if (found == null && shown.contains(label)) found = b;
        }
        if (found == null || !found.active) return false;
        found.onPress();
        return true;
    }

    /**
     * Drags the slider whose label starts with the text until it shows the number asked for. The host does not
     * know the slider's range, so it scans 0..1 in steps of 1/1000 and reads the number back from the label.
     */
    public boolean slide(String label, int value) {
        if (isClosed()) return false;
        for (AbstractWidget w : screen.widgets()) {
            if (!(w instanceof AbstractSliderButton s) || !s.getMessage().getString().startsWith(label)) continue;
            if (!s.active) return false;
            double before = s.value();
            for (int i = 0; i <= 1000; i++) {
                s.slideTo(i / 1000.0);
                Matcher m = NUMBER.matcher(s.getMessage().getString().substring(label.length()));
                if (m.find() && Integer.parseInt(m.group()) == value) return true;
            }
            s.slideTo(before);
            return false;
        }
        return false;
    }

    public void close() {
        if (!isClosed()) screen.onClose();
    }
}
