/*
 * Server half of the score sync. A reward packet awards items, records the score in both the local
 * and global tables, and then broadcasts both tables to every online player. A sync request
 * carries a client's global table, which is merged into the server's table and rebroadcast. A
 * local sync request only triggers a rebroadcast of the server's local table. Joining players
 * receive both tables directly. Packet fields are read on the network thread, and all table and
 * player work runs on the server thread through server.execute.
 */
package solnotro.fabric.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import solnotro.data.ItemReward;
import solnotro.data.RewardManager;
import solnotro.data.ScoreDataManager;
import solnotro.network.LudiacPackets;

import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public class FabricPacketHandler {
    private static final Gson GSON = new Gson();

    public static void register() {
        ServerPlayNetworking.registerGlobalReceiver(LudiacPackets.REWARD_PACKET, (server, player, handler, buf, responseSender) -> {
            // The sender's own name counts, not the one the packet carries.
            buf.method_19772();
            String playerName = player.method_5820();
            // Reads follow the client's write order exactly. Each skipped field is still read so
            // that later fields line up.
            int score = buf.readInt();
            String gameId = buf.method_19772();
            // The client's timestamp is consumed and dropped.
            buf.readLong();
            String extraJson = buf.method_19772();

            server.execute(() -> {
                Map<String, Integer> extra = null;
                // Malformed extra JSON leaves extra null, but the reward is still processed and
                // saved.
                try {
                    extra = GSON.fromJson(extraJson, new TypeToken<Map<String, Integer>>(){}.getType());
                } catch (Exception ignored) {}

                // Rewards and saves happen before the broadcasts, so every player receives tables
                // that already include this score.
                RewardManager.processRewards(player, score, gameId);
                ScoreDataManager.saveLocalScore(playerName, gameId, score, extra);
                ScoreDataManager.saveGlobalScore(playerName, gameId, score, extra);
                broadcastLocal(server, ScoreDataManager.getLocalDataForSync());
                broadcastGlobal(server, ScoreDataManager.getGlobalDataForSync());
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(LudiacPackets.SYNC_REQUEST_PACKET, (server, player, handler, buf, responseSender) -> {
            String json = buf.method_19772();
            server.execute(() -> {
                // The incoming global table is merged, not stored as is. A null decode causes no
                // merge and no broadcast.
                Map<String, ScoreDataManager.PlayerData> clientData = GSON.fromJson(json, new TypeToken<Map<String, ScoreDataManager.PlayerData>>(){}.getType());
                if (clientData != null) {
                    ScoreDataManager.syncGlobalData(clientData);
                    broadcastGlobal(server, ScoreDataManager.getGlobalDataForSync());
                }
            });
        });

        // The payload is ignored, and every player gets the server's current local table.
        ServerPlayNetworking.registerGlobalReceiver(LudiacPackets.LOCAL_SYNC_PACKET, (server, player, handler, buf, responseSender) -> {
            server.execute(() -> broadcastLocal(server, ScoreDataManager.getLocalDataForSync()));
        });

        // A joining player is sent the global table first and the local table second, each in its
        // own buffer.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 player = handler.field_14140;
            class_2540 globalBuf = PacketByteBufs.create();
            globalBuf.method_10814(GSON.toJson(ScoreDataManager.getGlobalDataForSync()));
            ServerPlayNetworking.send(player, LudiacPackets.SYNC_RESPONSE_PACKET, globalBuf);

            class_2540 localBuf = PacketByteBufs.create();
            localBuf.method_10814(GSON.toJson(ScoreDataManager.getLocalDataForSync()));
            ServerPlayNetworking.send(player, LudiacPackets.LOCAL_SYNC_PACKET, localBuf);
        });
    }

    /**
     * The table is encoded once, and that single buffer is handed to the send for each online
     * player.
     */
    private static void broadcastGlobal(MinecraftServer server, Map<String, ScoreDataManager.PlayerData> data) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814(GSON.toJson(data));
        for (class_3222 p : server.method_3760().method_14571()) {
            ServerPlayNetworking.send(p, LudiacPackets.SYNC_RESPONSE_PACKET, buf);
        }
    }

    private static void broadcastLocal(MinecraftServer server, Map<String, ScoreDataManager.PlayerData> data) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814(GSON.toJson(data));
        for (class_3222 p : server.method_3760().method_14571()) {
            ServerPlayNetworking.send(p, LudiacPackets.LOCAL_SYNC_PACKET, buf);
        }
    }

    /**
     * Sets the hook ItemReward uses to give a stack to a player. It tries method_7270 first and
     * calls method_7328 with false only when that returns false.
     */
    public static void init() {
        ItemReward.ItemRewardHolder.INSTANCE = (player, stack) -> {
            if (!player.method_7270(stack)) player.method_7328(stack, false);
        };
    }
}
