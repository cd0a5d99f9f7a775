// Stand-in for the host (NeoForge 21.1), not the real class: carries payloads between the example's client and
// server in one process. Each payload is written to a netty buffer by its registered codec and read back, then
// handed to the other side's handler; on the server, enqueued work runs on the server thread at the next tick.
package net.neoforged.neoforge.network;

import java.util.concurrent.CompletableFuture;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {}

    /** Host side: the player this process's client plays as. */
    public static ServerPlayer localPlayer;

    public static void sendToServer(CustomPacketPayload payload) {
        ServerPlayer p = localPlayer;
        deliver(payload, true, p, work -> p.server.execute(work));
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        if (player != localPlayer) return;
        deliver(payload, false, player, Runnable::run);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(CustomPacketPayload payload, boolean toServer, Player player,
                                                                java.util.function.Consumer<Runnable> runner) {
        PayloadRegistrar.Registration<T> reg = (PayloadRegistrar.Registration<T>) PayloadRegistrar.REGISTERED.get(payload.type().id());
        if (reg == null || reg.toServer() != toServer)
            throw new IllegalStateException("Unregistered payload " + payload.type().id() + (toServer ? " to server" : " to client"));
        ByteBuf buf = Unpooled.buffer();
        reg.codec().encode(buf, (T) payload);
        T received = reg.codec().decode(buf);
        reg.handler().handle(received, new IPayloadContext() {
            @Override public Player player() { return player; }
            @Override public CompletableFuture<Void> enqueueWork(Runnable work) {
                CompletableFuture<Void> done = new CompletableFuture<>();
                runner.accept(() -> { work.run(); done.complete(null); });
                return done;
            }
        });
    }
}
