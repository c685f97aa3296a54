/*
 * Creates five packet identifiers through Ludiac.id, plus three holder classes whose public fields
 * are set by their constructors. Nothing here ties a holder to an identifier or reads and writes
 * it.
 */
package solnotro.network;

import solnotro.Ludiac;

import java.util.Map;
import java.util.Set;

import net.minecraft.class_2960;

public class LudiacPackets {
    public static final class_2960 REWARD_PACKET = Ludiac.id("reward_packet");
    public static final class_2960 SYNC_REQUEST_PACKET = Ludiac.id("sync_request");
    public static final class_2960 SYNC_RESPONSE_PACKET = Ludiac.id("sync_response");
    public static final class_2960 LOCAL_SYNC_PACKET = Ludiac.id("local_sync");
    public static final class_2960 REWARD_SYNC_PACKET = Ludiac.id("reward_sync");

    public static class RewardData {
        public String playerName;
        public int score;
        public String gameId;
        /**
         * The constructor stores the caller's map object itself, so later changes to that map show
         * through here.
         */
        public Map<String, Integer> extra;

        public RewardData(String playerName, int score, String gameId, Map<String, Integer> extra) {
            this.playerName = playerName;
            this.score = score;
            this.gameId = gameId;
            this.extra = extra;
        }
    }

    public static class SyncData {
        public String playerName;
        public int score;
        public Map<String, Integer> extra;
        /**
         * The timestamp is stored as given; nothing here checks it or fixes its unit.
         */
        public long timestamp;

        public SyncData(String playerName, int score, Map<String, Integer> extra, long timestamp) {
            this.playerName = playerName;
            this.score = score;
            this.extra = extra;
            this.timestamp = timestamp;
        }
    }

    public static class LocalSyncData {
        public String playerName;
        public int score;
        /**
         * Unlike the other two holders, each key here maps to a set of strings rather than to an
         * integer.
         */
        public Map<String, Set<String>> rewards;

        public LocalSyncData(String playerName, int score, Map<String, Set<String>> rewards) {
            this.playerName = playerName;
            this.score = score;
            this.rewards = rewards;
        }
    }
}
