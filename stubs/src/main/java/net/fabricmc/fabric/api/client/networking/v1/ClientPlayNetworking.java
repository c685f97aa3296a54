// Stand-in for Fabric API's ClientPlayNetworking: what the client sends reaches the server stand-in
// in this process, as the joined player; what the server sends arrives through deliver().
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayChannelHandler> RECEIVERS = new HashMap<>();

    @FunctionalInterface
    public interface PlayChannelHandler {
        void receive(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender);
    }

    public static boolean registerGlobalReceiver(class_2960 channelName, PlayChannelHandler handler) {
        return RECEIVERS.putIfAbsent(channelName, handler) == null;
    }

    public static void send(class_2960 channelName, class_2540 buf) {
        class_310 client = class_310.method_1551();
        if (client.connection == null) throw new IllegalStateException("Cannot send packets when not in game!");
        ServerPlayNetworking.deliver(client.connection.serverPlayer, channelName, buf);
    }

    /** Host side: a packet from the server reaches the client's receiver. */
    public static void deliver(class_2960 channelName, class_2540 buf) {
        PlayChannelHandler handler = RECEIVERS.get(channelName);
        class_310 client = class_310.method_1551();
        if (handler == null || client.connection == null) return;
        client.connection.received.add(channelName);
        handler.receive(client, client.connection, buf.copyForDelivery(), new PacketSender() {});
    }

    private ClientPlayNetworking() {}
}
