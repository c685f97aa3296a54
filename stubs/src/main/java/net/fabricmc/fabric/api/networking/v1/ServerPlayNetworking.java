// Stand-in for Fabric API's ServerPlayNetworking: what the server sends goes to the client's
// receivers in this process; what a client sends arrives through deliver().
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayChannelHandler> RECEIVERS = new HashMap<>();

    @FunctionalInterface
    public interface PlayChannelHandler {
        void receive(MinecraftServer server, class_3222 player, class_3244 handler, class_2540 buf, PacketSender responseSender);
    }

    public static boolean registerGlobalReceiver(class_2960 channelName, PlayChannelHandler handler) {
        return RECEIVERS.putIfAbsent(channelName, handler) == null;
    }

    public static void send(class_3222 player, class_2960 channelName, class_2540 buf) {
        ClientPlayNetworking.deliver(channelName, buf);
    }

    /** Host side: a packet from the player's client reaches the server's receiver. */
    public static void deliver(class_3222 player, class_2960 channelName, class_2540 buf) {
        PlayChannelHandler handler = RECEIVERS.get(channelName);
        if (handler == null) return;
        handler.receive(player.server, player, player.networkHandler, buf.copyForDelivery(), new PacketSender() {});
    }

    private ServerPlayNetworking() {}
}
