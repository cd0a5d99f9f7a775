// Stand-in for the host (Minecraft 1.21.1), not the real class: the style of a chat component.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, false, null, null, null);

    private final ChatFormatting color;
    private final boolean bold;
    private final Boolean italic;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;

    private Style(ChatFormatting color, boolean bold, Boolean italic, ClickEvent click, HoverEvent hover) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.clickEvent = click;
        this.hoverEvent = hover;
    }

    public Style withColor(ChatFormatting c) { return new Style(c, bold, italic, clickEvent, hoverEvent); }
    public Style withItalic(Boolean i) { return new Style(color, bold, i, clickEvent, hoverEvent); }
    public Style withClickEvent(ClickEvent e) { return new Style(color, bold, italic, e, hoverEvent); }
    public Style withHoverEvent(HoverEvent e) { return new Style(color, bold, italic, clickEvent, e); }

    public Style applyFormat(ChatFormatting f) {
        if (f == ChatFormatting.BOLD) return new Style(color, true, italic, clickEvent, hoverEvent);
        if (f == ChatFormatting.ITALIC) return new Style(color, bold, true, clickEvent, hoverEvent);
        // Any other format becomes the colour here, so UNDERLINE or RESET set the colour; in the
        // host they underline or give Style.EMPTY.
        return withColor(f);
    }

    public ChatFormatting getColor() { return color; }
    public boolean isBold() { return bold; }
    public ClickEvent getClickEvent() { return clickEvent; }
    public HoverEvent getHoverEvent() { return hoverEvent; }
}
