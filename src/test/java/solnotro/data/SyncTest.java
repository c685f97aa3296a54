/*
 * Sends score JSON over the Ludiac packet types and checks ScoreDataManager and the list of
 * packets the client received. SYNC_RESPONSE carries global scores and LOCAL_SYNC local ones from
 * server to client. SYNC_REQUEST goes from client to server, which merges it and answers each with
 * a SYNC_RESPONSE.
 */
package solnotro.data;

import static org.junit.jupiter.api.Assertions.*;
import static solnotro.TestHost.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import solnotro.network.LudiacPackets;
import solnotro.network.PacketHandler;
import standin.Host;

class SyncTest {
    /**
     * The payload is a single string: a JSON map from player name to that player's records per
     * game.
     */
    private static class_2540 scores(String json) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814(json);
        return buf;
    }

    private static String snake(String name, int score) {
        return "\"" + name + "\": {\"records\": {\"snake\": {\"score\": " + score + "}}}";
    }

    private static List<class_2960> received() {
        return Host.client().connection.received;
    }

    @Test
    void scoresGoBothWaysAndTheHigherScoreWins() throws Exception {
        boot("Steve", null);
        // On joining the server sends its global and local data, and answers the client's with a broadcast.
        assertEquals(List.of(LudiacPackets.SYNC_RESPONSE_PACKET, LudiacPackets.LOCAL_SYNC_PACKET, LudiacPackets.SYNC_RESPONSE_PACKET),
                received());

        ServerPlayNetworking.send(serverPlayer(), LudiacPackets.SYNC_RESPONSE_PACKET, scores("{" + snake("Alex", 70) + "}"));
        assertEquals(70, ScoreDataManager.getGlobalBest("Alex", "snake"));
        ServerPlayNetworking.send(serverPlayer(), LudiacPackets.LOCAL_SYNC_PACKET, scores("{" + snake("Dana", 40) + "}"));
        assertEquals(40, ScoreDataManager.getLocalBest("Dana", "snake"));

        received().clear();
        // Alex's 50 loses to the stored 70 and Bob's 30 is new, so the merge keeps the higher
        // score per player and game.
        ClientPlayNetworking.send(LudiacPackets.SYNC_REQUEST_PACKET, scores("{" + snake("Alex", 50) + ", " + snake("Bob", 30) + "}"));
        assertEquals(70, ScoreDataManager.getGlobalBest("Alex", "snake"));
        assertEquals(30, ScoreDataManager.getGlobalBest("Bob", "snake"));
        ClientPlayNetworking.send(LudiacPackets.SYNC_REQUEST_PACKET, scores("{" + snake("Alex", 90) + "}"));
        assertEquals(90, ScoreDataManager.getGlobalBest("Alex", "snake"));
        // One SYNC_RESPONSE came back for each of the two requests.
        assertEquals(List.of(LudiacPackets.SYNC_RESPONSE_PACKET, LudiacPackets.SYNC_RESPONSE_PACKET), received());

        received().clear();
        // A reward packet also makes the server send local data, then global data.
        PacketHandler.sendRewardPacket("Steve", 12, "snake", null);
        assertEquals(List.of(LudiacPackets.LOCAL_SYNC_PACKET, LudiacPackets.SYNC_RESPONSE_PACKET), received());
    }
}
