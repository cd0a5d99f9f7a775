// Stand-in for the host (NeoForge 21.1), not the real class: handles one kind of payload.
package net.neoforged.neoforge.network.handling;

public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
