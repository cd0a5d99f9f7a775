// Stand-in for the host (Minecraft 1.21.1), not the real class: what hovering over a piece of chat shows.
package net.minecraft.network.chat;

public final class HoverEvent {
    public static final class Action<T> {
        public static final Action<Component> SHOW_TEXT = new Action<>();
    }

    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    public Action<?> getAction() { return action; }
    public Object getValue() { return value; }
}
