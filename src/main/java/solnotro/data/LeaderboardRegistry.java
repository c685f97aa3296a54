/*
 * Keeps an in-memory list of games for leaderboards, in registration order, each with an optional
 * extra stat key. Entries are added through register, read as copies through getGames and dropped
 * by clear; registering the same game id twice adds a second entry.
 */
package solnotro.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_2561;

public class LeaderboardRegistry {
    public static class GameEntry {
        public final String gameId;
        public final class_2561 name;
        public final boolean showExtraStats;
        public final String extraStatKey;

        public GameEntry(String gameId, class_2561 name, boolean showExtraStats, String extraStatKey) {
            this.gameId = gameId;
            this.name = name;
            this.showExtraStats = showExtraStats;
            this.extraStatKey = extraStatKey;
        }
    }

    private static final List<GameEntry> games = new ArrayList<>();

    public static void register(String gameId, class_2561 name, boolean showExtraStats, String extraStatKey) {
        games.add(new GameEntry(gameId, name, showExtraStats, extraStatKey));
    }

    public static void register(String gameId, class_2561 name) {
        // The short form turns extra stats off and leaves the stat key null.
        register(gameId, name, false, null);
    }

    public static List<GameEntry> getGames() {
        // Callers get a copy, so changing it leaves the registry as is; an empty registry gives
        // the shared immutable empty list.
        return games.isEmpty() ? Collections.emptyList() : new ArrayList<>(games);
    }

    public static void clear() {
        games.clear();
    }
}
