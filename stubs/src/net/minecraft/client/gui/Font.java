// Stand-in for the host (Minecraft 1.21.1), not the real class: the GUI font, 6 px per character.
package net.minecraft.client.gui;

public class Font {
    public int width(String text) { return 6 * text.length(); }
}
