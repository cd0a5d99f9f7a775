// Stand-in for the host (Minecraft 1.21.1), not the real class: a chat component that can be styled and appended to.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private Style style;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, Style style) {
        this.text = text;
        this.style = style;
    }

    @Override public String contents() { return text; }
    @Override public Style getStyle() { return style; }
    @Override public List<Component> getSiblings() { return siblings; }

    public MutableComponent append(Component c) { siblings.add(c); return this; }
    public MutableComponent append(String s) { return append(Component.literal(s)); }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting f : formats) style = style.applyFormat(f);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> op) {
        style = op.apply(style);
        return this;
    }

    /**
     * Gives the plain text here, while the host's MutableComponent prints a debug form with its
     * contents, style and siblings.
     */
    @Override public String toString() { return getString(); }
}
