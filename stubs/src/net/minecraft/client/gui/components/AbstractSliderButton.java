// Stand-in for the host (Minecraft 1.21.1), not the real class: a slider holding a value from 0 to 1.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    /** Host: the user drags the slider to this value (clamped to 0..1); does nothing when inactive. */
    public void slideTo(double value) {
        if (!active) return;
        this.value = Math.max(0.0, Math.min(1.0, value));
        applyValue();
        updateMessage();
    }

    /** Host: the current value, 0..1. */
    public double value() { return value; }
}
