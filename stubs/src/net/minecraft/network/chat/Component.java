// Stand-in for the host (Minecraft 1.21.1), not the real class: a piece of chat text.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    /** Own text of this component, without its siblings. */
    String contents();
    Style getStyle();
    List<Component> getSiblings();

    /** The plain text, siblings included. */
    default String getString() {
        StringBuilder sb = new StringBuilder(contents());
        for (Component c : getSiblings()) sb.append(c.getString());
        return sb.toString();
    }

    default MutableComponent copy() {
        MutableComponent m = new MutableComponent(contents(), getStyle());
        for (Component c : getSiblings()) m.append(c.copy());
        return m;
    }

    static MutableComponent literal(String text) { return new MutableComponent(text, Style.EMPTY); }

    /** Shown as its translation key, since the host's language files are not here. */
    static MutableComponent translatable(String key) { return new MutableComponent(key, Style.EMPTY); }

    static MutableComponent empty() { return literal(""); }
}
