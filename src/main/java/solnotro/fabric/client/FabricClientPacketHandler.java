/*
 * Client half of the score sync, which exchanges whole score tables as JSON strings and merges
 * incoming ones into ScoreDataManager. When the client joins a server, it sends its own global
 * table as a sync request. The server merges that table and broadcasts the result back, and the
 * SYNC_RESPONSE receiver registered here picks it up. register has to run during client setup so
 * the receivers and join hook exist before any connection.
 */
package solnotro.fabric.client;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import solnotro.data.ScoreDataManager;
import solnotro.network.LudiacPackets;

import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2540;

public class FabricClientPacketHandler {
    private static final Gson GSON = new Gson();

    public static void register() {
        // The string is read on the network thread while the buffer is still valid. Decoding and
        // merging are deferred to the client thread with execute.
        ClientPlayNetworking.registerGlobalReceiver(LudiacPackets.SYNC_RESPONSE_PACKET, (client, handler, buf, responseSender) -> {
            String json = buf.method_19772();
            client.execute(() -> {
                Map<String, ScoreDataManager.PlayerData> data = GSON.fromJson(json, new TypeToken<Map<String, ScoreDataManager.PlayerData>>(){}.getType());
                // A null result, for example from an empty string, is skipped instead of being
                // passed to the merge.
                if (data != null) ScoreDataManager.syncGlobalData(data);
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(LudiacPackets.LOCAL_SYNC_PACKET, (client, handler, buf, responseSender) -> {
            String json = buf.method_19772();
            client.execute(() -> {
                Map<String, ScoreDataManager.PlayerData> data = GSON.fromJson(json, new TypeToken<Map<String, ScoreDataManager.PlayerData>>(){}.getType());
                if (data != null) ScoreDataManager.syncLocalData(data, false);
            });
        });

        // On every join, the client's global table goes to the server, which later answers through
        // SYNC_RESPONSE_PACKET.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            class_2540 globalBuf = PacketByteBufs.create();
            globalBuf.method_10814(GSON.toJson(ScoreDataManager.getGlobalDataForSync()));
            ClientPlayNetworking.send(LudiacPackets.SYNC_REQUEST_PACKET, globalBuf);
        });
    }

    /**
     * The field order must match the server's reader: name, score, game id, timestamp, extra JSON.
     * The server discards the name and the timestamp. A null extra is sent as an empty JSON
     * object.
     */
    public static void sendRewardPacket(String playerName, int score, String gameId, Map<String, Integer> extra) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814(playerName);
        buf.writeInt(score);
        buf.method_10814(gameId);
        buf.writeLong(System.currentTimeMillis());
        buf.method_10814(extra != null ? GSON.toJson(extra) : "{}");
        ClientPlayNetworking.send(LudiacPackets.REWARD_PACKET, buf);
    }

    /**
     * The server's LOCAL_SYNC receiver never reads this payload. It only rebroadcasts its own
     * local table to every player.
     */
    public static void sendLocalSync() {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814(GSON.toJson(ScoreDataManager.getLocalDataForSync()));
        ClientPlayNetworking.send(LudiacPackets.LOCAL_SYNC_PACKET, buf);
    }
}
