// Stand-in for the host (Minecraft 1.21.1), not the real class: the lines of an item's description.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.network.chat.Component;

public record ItemLore(List<? extends Component> lines) {}
