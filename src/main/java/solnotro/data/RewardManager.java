/*
 * Grants item rewards when a player reaches score thresholds in a game, driven by one JSON file
 * per game under config/ludiac/rewards. registerGame stores the game's in-code defaults, writes
 * them to that file if it is missing and returns a handle bound to the game id. processRewards
 * checks the switch in LudiacConfig, rereads the game's tiers on every call and gives each tier
 * the score meets, recording tiers whose mode is once through ScoreDataManager so they are skipped
 * later. Items are parsed from text entries and handed to the ItemReward handler.
 */
package solnotro.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import solnotro.Ludiac;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class RewardManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String REWARDS_DIR = "config/ludiac/rewards";

    /**
     * Gson reads and writes tiers as these three fields; a mode of once limits the tier to one
     * grant per player, while any other value, null included, grants it on every qualifying call.
     */
    public static class RewardConfig {
        public int score;
        public List<String> reward;
        public String mode;

        public RewardConfig() {}

        public RewardConfig(int score, List<String> reward, String mode) {
            this.score = score;
            this.reward = reward;
            this.mode = mode;
        }
    }

    /**
     * Handle returned by registerGame so callers need not pass the game id each time.
     */
    public static class GameRewardsAPI {
        private final String gameId;
        public GameRewardsAPI(String gameId) { this.gameId = gameId; }
        public void processRewards(class_1657 player, int score) { RewardManager.processRewards(player, score, gameId); }
    }

    /**
     * In-code defaults per game id, filled only by registerGame; they seed missing files and are
     * returned directly when a file is absent at load time.
     */
    private static final Map<String, List<RewardConfig>> defaultConfigs = new HashMap<>();

    public static GameRewardsAPI registerGame(String gameId, List<RewardConfig> defaults) {
        Ludiac.LOGGER.info("Registering game rewards for: " + gameId);
        // A null list leaves any earlier defaults for the id in place; otherwise the list is
        // copied, so later changes to the caller's list are not seen.
        if (defaults != null) defaultConfigs.put(gameId, new ArrayList<>(defaults));
        // Runs after the defaults are stored, so a newly written file holds them rather than an
        // empty array.
        ensureConfigExists(gameId);
        return new GameRewardsAPI(gameId);
    }

    public static void processRewards(class_1657 player, int score, String gameId) {
        if (!LudiacConfig.get().rewardsEnabled) {
            Ludiac.LOGGER.debug("Rewards disabled, skipping for " + gameId);
            return;
        }

        // The file is read on each call, so edits to it apply to the next score without a restart.
        List<RewardConfig> configs = loadRewardConfig(gameId);
        if (configs.isEmpty()) {
            Ludiac.LOGGER.warn("No reward configs found for game: " + gameId);
            return;
        }

        String playerName = player.method_5820();
        // Comes from the per-world local store, so once-only tiers are tracked separately for each
        // world or server.
        Set<String> givenRewards = ScoreDataManager.getPlayerRewards(playerName, gameId);
        boolean changed = false;

        for (RewardConfig config : configs) {
            // Every tier at or below the score is given, not only the highest: with tiers at 10
            // and 50, a score of 60 grants both and a score of 30 grants only the 10 tier.
            if (score >= config.score) {
                // The id joins game and threshold, such as snake_50, so two tiers with the same
                // threshold share one record and only the first once tier of them is given.
                String rewardId = gameId + "_" + config.score;
                if ("once".equals(config.mode) && givenRewards.contains(rewardId)) continue;
                // The id goes into the set before the items are handed out, and the set is saved
                // once after the loop, only if some once tier was newly granted.
                if ("once".equals(config.mode)) {
                    givenRewards.add(rewardId);
                    changed = true;
                }
                giveItems(player, config.reward);
                Ludiac.LOGGER.info("Gave reward to " + playerName + " for " + gameId + " score " + config.score);
            }
        }

        if (changed) {
            ScoreDataManager.savePlayerRewards(playerName, gameId, givenRewards);
        }
    }

    // Each entry has the form "<item id> <count>"
    private static void giveItems(class_1657 player, List<String> items) {
        // With no handler set, the whole list is skipped and nothing is given.
        ItemReward rewardHandler = ItemReward.getInstance();
        if (rewardHandler == null) {
            Ludiac.LOGGER.error("ItemReward handler not initialized!");
            return;
        }

        for (String itemStr : items) {
            // Trimming and splitting on runs of whitespace turns "stone  3" into two parts; tokens
            // past the second are ignored, and entries with fewer than two parts are dropped
            // without a log.
            String[] parts = itemStr.trim().split("\\s+");
            if (parts.length < 2) continue;

            String itemId = parts[0];
            int count;
            try {
                // A count such as 3.5 or x fails here, and only that entry is skipped.
                count = Integer.parseInt(parts[1]);
            } catch (NumberFormatException e) {
                Ludiac.LOGGER.warn("Invalid count in reward: " + itemStr);
                continue;
            }

            try {
                // Any exception while building or looking up the id is logged, and only that entry
                // is lost.
                class_2960 id = new class_2960(itemId);
                // An id with no match in field_41178 gives an empty Optional and is skipped
                // without a log.
                class_7923.field_41178.method_17966(id).ifPresent(item -> {
                    class_1799 stack = new class_1799(item, count);
                    // Stacks for which method_7960 is true are not handed to the handler.
                    if (!stack.method_7960()) {
                        rewardHandler.giveItem(player, stack);
                        Ludiac.LOGGER.debug("Gave " + count + "x " + itemId + " to " + player.method_5820());
                    }
                });
            } catch (Exception e) {
                Ludiac.LOGGER.error("Failed to give item: " + itemId, e);
            }
        }
    }

    /**
     * Returns an empty list, never null, when the parse yields null or any step throws, so
     * processRewards only has to check for empty.
     */
    private static List<RewardConfig> loadRewardConfig(String gameId) {
        try {
            Path path = Path.of(REWARDS_DIR, gameId + ".json");
            File file = path.toFile();
            // A file removed after registration is written again from the defaults, and this call
            // returns the in-memory defaults without rereading.
            if (!file.exists()) {
                Ludiac.LOGGER.info("Reward config not found, creating default for: " + gameId);
                createDefaultConfig(gameId);
                return getDefaultRewards(gameId);
            }
            List<RewardConfig> configs;
            try (FileReader reader = new FileReader(file)) {
                configs = GSON.fromJson(reader, new TypeToken<List<RewardConfig>>(){}.getType());
            }
            return configs != null ? configs : new ArrayList<>();
        } catch (Exception e) {
            Ludiac.LOGGER.error("Failed to load reward config for " + gameId, e);
            return new ArrayList<>();
        }
    }

    private static void ensureConfigExists(String gameId) {
        try {
            Path dir = Path.of(REWARDS_DIR);
            if (!Files.exists(dir)) Files.createDirectories(dir);
            Path path = dir.resolve(gameId + ".json");
            if (!Files.exists(path)) createDefaultConfig(gameId);
        } catch (Exception e) {
            Ludiac.LOGGER.error("Failed to ensure config exists for " + gameId, e);
        }
    }

    private static List<RewardConfig> getDefaultRewards(String gameId) {
        // An unknown id gives a fresh empty list; a registered id gives the stored list itself.
        return defaultConfigs.getOrDefault(gameId, new ArrayList<>());
    }

    /**
     * Overwrites any file already at the path, so callers check for absence first; a game with no
     * defaults gets a file holding an empty JSON array.
     */
    private static void createDefaultConfig(String gameId) {
        try {
            Path dir = Path.of(REWARDS_DIR);
            Files.createDirectories(dir);
            Path path = dir.resolve(gameId + ".json");
            List<RewardConfig> defaults = getDefaultRewards(gameId);
            try (FileWriter writer = new FileWriter(path.toFile())) {
                GSON.toJson(defaults, writer);
                Ludiac.LOGGER.info("Created default reward config for " + gameId);
            }
        } catch (Exception e) {
            Ludiac.LOGGER.error("Failed to create default config for " + gameId, e);
        }
    }
}
