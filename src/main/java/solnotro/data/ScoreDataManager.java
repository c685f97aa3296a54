/*
 * Keeps best scores, per-game stats and granted reward ids per player name in two stores: a local
 * one tied to the current world or server and a global one in config/ludiac. Each store maps
 * player names to PlayerData, is loaded lazily into a static cache and is rewritten in full after
 * each change as AES-encrypted, Base64-encoded JSON. Local calls first run checkWorldChanged,
 * which drops the local cache when the world or server name changes. Sync methods hand out copies
 * and take remote maps in: local entries are replaced outright, global ones keep the higher score
 * per game.
 */
package solnotro.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import solnotro.Ludiac;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.minecraft.class_310;
import net.minecraft.class_5218;

import org.apache.commons.codec.binary.Base64;

public class ScoreDataManager {
    /**
     * Its bytes are the AES key for both directions, so changing it makes existing files fail to
     * decrypt; they then take the unreadable-file path in loadLocal and loadGlobal.
     */
    private static final String SECRET_KEY = "CHANGE_ME_KEY_16";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * One fixed file shared by every world, unlike the local file below, whose folder getLocalPath
     * picks per world or server.
     */
    private static final String GLOBAL_FILE = "global.dat";
    private static final String GLOBAL_DIR = "config/ludiac";

    private static final String LOCAL_FILE = "ludiac.dat";
    private static final String DATA_DIR = "data";

    /**
     * One player's best result in one game; stats holds extra values stored with a best score, and
     * lastUpdated is epoch milliseconds.
     */
    public static class GameRecord {
        public int score;
        public Map<String, Integer> stats = new HashMap<>();
        public long lastUpdated;

        public GameRecord() {
            this.lastUpdated = System.currentTimeMillis();
        }

        public GameRecord(int score) {
            this.score = score;
            this.lastUpdated = System.currentTimeMillis();
        }
    }

    /**
     * Everything kept under one player name; score is the older single per-player value that
     * migrate moves into records, and givenRewards maps a game id to reward ids such as snake_50.
     */
    public static class PlayerData {
        public int score;
        public Map<String, GameRecord> records = new HashMap<>();
        public Map<String, Set<String>> givenRewards = new HashMap<>();
        public long lastUpdated = System.currentTimeMillis();

        /**
         * Creates and stores an empty record on first access, so even read-only lookups add
         * entries to the cache; they reach disk only with the next write of the file.
         */
        public GameRecord getRecord(String gameId) {
            if (records == null) records = new HashMap<>();
            return records.computeIfAbsent(gameId, k -> new GameRecord());
        }

        public int getScore(String gameId) {
            return getRecord(gameId).score;
        }

        public void updateScore(String gameId, int score, Map<String, Integer> extra) {
            GameRecord rec = getRecord(gameId);
            // Only a strictly higher score replaces the record: with a best of 40, submitting 40
            // changes nothing, including stats and timestamps, while 41 stores 41.
            if (score > rec.score) {
                rec.score = score;
                if (extra != null) {
                    if (rec.stats == null) rec.stats = new HashMap<>();
                    // putAll merges, so stat keys missing from extra keep values from an earlier
                    // best.
                    rec.stats.putAll(extra);
                }
                rec.lastUpdated = System.currentTimeMillis();
                this.lastUpdated = System.currentTimeMillis();
            }
        }
    }

    /**
     * Caches and flags shared by every static method; the flags make loadLocal and loadGlobal read
     * disk once until reset.
     */
    private static Map<String, PlayerData> localCache = new HashMap<>();
    private static Map<String, PlayerData> globalCache = new HashMap<>();
    private static boolean localLoaded = false;
    private static boolean globalLoaded = false;
    /**
     * Starts empty, so the first local call records the world name and clears the still-empty
     * cache.
     */
    private static String currentWorldName = "";

    /**
     * Uses the provider's default AES transformation and returns Base64 text bytes; decrypt undoes
     * both steps in reverse order, so the two must keep the same cipher string and key.
     */
    private static byte[] encrypt(String data) throws Exception {
        SecretKeySpec key = new SecretKeySpec(SECRET_KEY.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeBase64(cipher.doFinal(data.getBytes()));
    }

    private static String decrypt(byte[] data) throws Exception {
        SecretKeySpec key = new SecretKeySpec(SECRET_KEY.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, key);
        // Both conversions use the platform default charset, so a file reads back as written only
        // under the same charset.
        return new String(cipher.doFinal(Base64.decodeBase64(data)));
    }

    /**
     * Takes the name from method_1576's level data when that is non-null, else from field_3761 of
     * method_1558, else unknown; getLocalPath checks the same sources in the same order, so cache
     * and file path change together.
     */
    private static void checkWorldChanged() {
        class_310 mc = class_310.method_1551();
        String worldName = "unknown";

        if (mc.method_1576() != null) {
            worldName = mc.method_1576().method_27728().method_150();
        } else if (mc.method_1558() != null) {
            worldName = mc.method_1558().field_3761;
        }

        // Only the local store is reset; the global cache stays loaded. Clearing the flag makes
        // the next loadLocal read the new world's file.
        if (!worldName.equals(currentWorldName)) {
            currentWorldName = worldName;
            localLoaded = false;
            localCache.clear();
            Ludiac.LOGGER.info("World changed to: " + worldName + ", resetting local cache");
        }
    }

    public static void saveLocalScore(String playerName, String gameId, int score, Map<String, Integer> extra) {
        // Every local method runs checkWorldChanged before loadLocal, so the cache is never filled
        // from the previous world's file.
        checkWorldChanged();
        loadLocal();
        PlayerData data = localCache.computeIfAbsent(playerName, k -> new PlayerData());
        data.updateScore(gameId, score, extra);
        // The whole local map is rewritten even when updateScore kept the old best.
        saveLocalFile();
    }

    public static int getLocalBest(String playerName, String gameId) {
        checkWorldChanged();
        loadLocal();
        PlayerData data = localCache.get(playerName);
        // A name not in the cache gives 0 without adding anything; a known player gets an empty
        // record created through getRecord.
        return data != null ? data.getScore(gameId) : 0;
    }

    public static GameRecord getLocalRecord(String playerName, String gameId) {
        checkWorldChanged();
        loadLocal();
        PlayerData data = localCache.get(playerName);
        // Unknown players get a new record with score 0 that is stored nowhere.
        return data != null ? data.getRecord(gameId) : new GameRecord();
    }

    public static Map<String, Integer> getAllLocalScores(String gameId) {
        checkWorldChanged();
        loadLocal();
        Map<String, Integer> result = new HashMap<>();
        localCache.forEach((name, data) -> {
            GameRecord rec = data.records != null ? data.records.get(gameId) : null;
            // Records with score 0, including those made by lookups, are left out, so only players
            // who scored above zero appear.
            if (rec != null && rec.score > 0) {
                result.put(name, rec.score);
            }
        });
        return result;
    }

    public static Map<String, GameRecord> getAllLocalRecords(String gameId) {
        checkWorldChanged();
        loadLocal();
        Map<String, GameRecord> result = new HashMap<>();
        localCache.forEach((name, data) -> {
            GameRecord rec = data.records != null ? data.records.get(gameId) : null;
            if (rec != null && rec.score > 0) {
                // The map holds the cached GameRecord objects themselves, so changes to them alter
                // the cache.
                result.put(name, rec);
            }
        });
        return result;
    }

    public static Map<String, PlayerData> getLocalDataForSync() {
        checkWorldChanged();
        loadLocal();
        // A shallow copy: adding or removing names leaves the cache alone, but the PlayerData
        // values are shared.
        return new HashMap<>(localCache);
    }

    public static void syncLocalData(Map<String, PlayerData> remoteData, boolean isHost) {
        // The host ignores incoming local data; elsewhere each non-null remote entry replaces the
        // cached player whole, with no score comparison, so a remote entry wins even over a higher
        // local best.
        if (isHost) return;

        checkWorldChanged();
        loadLocal();
        boolean changed = false;

        for (var entry : remoteData.entrySet()) {
            String playerName = entry.getKey();
            PlayerData remote = entry.getValue();

            if (remote == null) continue;

            localCache.put(playerName, remote);
            changed = true;
        }

        if (changed) {
            // Written only if at least one non-null remote entry was taken.
            saveLocalFile();
        }
    }

    public static void saveGlobalScore(String playerName, String gameId, int score, Map<String, Integer> extra) {
        // Global methods skip checkWorldChanged, since the global file is the same for every
        // world.
        loadGlobal();
        PlayerData data = globalCache.computeIfAbsent(playerName, k -> new PlayerData());
        data.updateScore(gameId, score, extra);
        saveGlobalFile();
    }

    public static int getGlobalBest(String playerName, String gameId) {
        loadGlobal();
        PlayerData data = globalCache.get(playerName);
        return data != null ? data.getScore(gameId) : 0;
    }

    public static GameRecord getGlobalRecord(String playerName, String gameId) {
        loadGlobal();
        PlayerData data = globalCache.get(playerName);
        return data != null ? data.getRecord(gameId) : new GameRecord();
    }

    public static Map<String, Integer> getAllGlobalScores(String gameId) {
        loadGlobal();
        Map<String, Integer> result = new HashMap<>();
        globalCache.forEach((name, data) -> {
            GameRecord rec = data.records != null ? data.records.get(gameId) : null;
            if (rec != null && rec.score > 0) {
                result.put(name, rec.score);
            }
        });
        return result;
    }

    public static Map<String, GameRecord> getAllGlobalRecords(String gameId) {
        loadGlobal();
        Map<String, GameRecord> result = new HashMap<>();
        globalCache.forEach((name, data) -> {
            GameRecord rec = data.records != null ? data.records.get(gameId) : null;
            if (rec != null && rec.score > 0) {
                result.put(name, rec);
            }
        });
        return result;
    }

    public static Map<String, PlayerData> getGlobalDataForSync() {
        loadGlobal();
        return new HashMap<>(globalCache);
    }

    public static void syncGlobalData(Map<String, PlayerData> remoteData) {
        loadGlobal();
        // Merged per game by higher score, so a sync never lowers a global best.
        boolean changed = mergeData(globalCache, remoteData);
        if (changed) {
            saveGlobalFile();
        }
    }

    public static Set<String> getPlayerRewards(String playerName, String gameId) {
        checkWorldChanged();
        loadLocal();
        PlayerData data = localCache.get(playerName);
        if (data != null && data.givenRewards != null) {
            // When the player has a set for the game, this is the cached set itself, so
            // RewardManager's adds change the cache before savePlayerRewards writes it; otherwise
            // a new empty set is returned and not stored.
            return data.givenRewards.getOrDefault(gameId, new HashSet<>());
        }
        return new HashSet<>();
    }

    public static void savePlayerRewards(String playerName, String gameId, Set<String> rewards) {
        checkWorldChanged();
        loadLocal();
        PlayerData data = localCache.computeIfAbsent(playerName, k -> new PlayerData());
        if (data.givenRewards == null) data.givenRewards = new HashMap<>();
        // Stores the given set under the game id, replacing any earlier set, and rewrites the
        // local file.
        data.givenRewards.put(gameId, rewards);
        saveLocalFile();
    }

    /**
     * Copies a remote record only when its score is strictly higher, taking its score and
     * lastUpdated and merging its stats over the local ones; givenRewards and the older score
     * field are not merged. With local 30 and remote 45 the result is 45 with the remote
     * timestamp; remote 30 against local 30 changes nothing.
     */
    private static boolean mergeData(Map<String, PlayerData> local, Map<String, PlayerData> remote) {
        boolean changed = false;

        for (var entry : remote.entrySet()) {
            String playerName = entry.getKey();
            PlayerData remotePlayer = entry.getValue();

            if (remotePlayer == null) continue;

            // A remote player with no higher score still gets an empty local entry, and getRecord
            // adds empty records, but neither marks the map changed, so they are saved only with a
            // later write.
            PlayerData localPlayer = local.computeIfAbsent(playerName, k -> new PlayerData());
            boolean playerChanged = false;

            if (remotePlayer.records != null) {
                for (var recEntry : remotePlayer.records.entrySet()) {
                    String gameId = recEntry.getKey();
                    GameRecord remoteRec = recEntry.getValue();
                    GameRecord localRec = localPlayer.getRecord(gameId);

                    if (remoteRec.score > localRec.score) {
                        localRec.score = remoteRec.score;
                        if (remoteRec.stats != null) {
                            if (localRec.stats == null) localRec.stats = new HashMap<>();
                            localRec.stats.putAll(remoteRec.stats);
                        }
                        localRec.lastUpdated = remoteRec.lastUpdated;
                        changed = playerChanged = true;
                    }
                }
            }

            if (playerChanged) {
                // The player timestamp only moves forward; the later of the two is kept.
                localPlayer.lastUpdated = Math.max(localPlayer.lastUpdated, remotePlayer.lastUpdated);
            }
        }
        return changed;
    }

    private static void loadLocal() {
        // Any failure in reading, decrypting or parsing leaves an empty cache that is still marked
        // loaded, so the error is not retried on each call.
        if (localLoaded) return;
        try {
            Path path = getLocalPath();
            Ludiac.LOGGER.info("Loading local data from: " + path);
            if (Files.exists(path)) {
                byte[] encrypted = Files.readAllBytes(path);
                String json = decrypt(encrypted);
                TypeToken<Map<String, PlayerData>> token = new TypeToken<Map<String, PlayerData>>(){};
                // Gson gives null for an empty document or a JSON null, which the next line
                // replaces with an empty map.
                localCache = GSON.fromJson(json, token.getType());
                if (localCache == null) localCache = new HashMap<>();
                // Runs before the cache is used, so every entry has non-null records and
                // givenRewards maps.
                migrate(localCache);
                Ludiac.LOGGER.info("Loaded local data for " + localCache.size() + " players");
            } else {
                localCache = new HashMap<>();
            }
        } catch (Exception e) {
            Ludiac.LOGGER.error("Failed to load local data", e);
            localCache = new HashMap<>();
            keepAside(ScoreDataManager::getLocalPath);
        }
        localLoaded = true;
    }

    private static void saveLocalFile() {
        try {
            Path path = getLocalPath();
            Files.createDirectories(path.getParent());
            String json = GSON.toJson(localCache);
            // The file holds Base64 text of the encrypted JSON, which loadLocal decodes before
            // decrypting.
            Files.write(path, encrypt(json));
        } catch (Exception e) {
            Ludiac.LOGGER.error("Failed to save local data", e);
        }
    }

    /**
     * Uses the world's own folder through method_27050 when method_1576 is non-null; otherwise a
     * folder under field_1697 named from field_3761 of method_1558 with colons replaced, so
     * host:25565 becomes host_25565.
     */
    private static Path getLocalPath() {
        class_310 mc = class_310.method_1551();

        if (mc.method_1576() != null) {
            return mc.method_1576().method_27050(new class_5218(DATA_DIR)).resolve(LOCAL_FILE);
        }

        if (mc.method_1558() != null) {
            String serverIp = mc.method_1558().field_3761.replace(":", "_");
            return mc.field_1697.toPath()
                    .resolve("ludiac")
                    .resolve("servers")
                    .resolve(serverIp)
                    .resolve(LOCAL_FILE);
        }

        // Every case where neither source is available shares this one file.
        return mc.field_1697.toPath().resolve("ludiac").resolve("unknown").resolve(LOCAL_FILE);
    }

    private static void loadGlobal() {
        // Same steps as loadLocal, but read once per run, since nothing resets globalLoaded.
        if (globalLoaded) return;
        try {
            Path path = getGlobalPath();
            Ludiac.LOGGER.info("Loading global data from: " + path);
            if (Files.exists(path)) {
                byte[] encrypted = Files.readAllBytes(path);
                String json = decrypt(encrypted);
                TypeToken<Map<String, PlayerData>> token = new TypeToken<Map<String, PlayerData>>(){};
                globalCache = GSON.fromJson(json, token.getType());
                if (globalCache == null) globalCache = new HashMap<>();
                migrate(globalCache);
                Ludiac.LOGGER.info("Loaded global data for " + globalCache.size() + " players");
            } else {
                globalCache = new HashMap<>();
            }
        } catch (Exception e) {
            Ludiac.LOGGER.error("Failed to load global data", e);
            globalCache = new HashMap<>();
            keepAside(ScoreDataManager::getGlobalPath);
        }
        globalLoaded = true;
    }

    private static void saveGlobalFile() {
        try {
            Path path = getGlobalPath();
            Files.createDirectories(path.getParent());
            String json = GSON.toJson(globalCache);
            Files.write(path, encrypt(json));
        } catch (Exception e) {
            Ludiac.LOGGER.error("Failed to save global data", e);
        }
    }

    private static Path getGlobalPath() {
        // A relative path, so it resolves against the working directory, like the config files.
        return Path.of(GLOBAL_DIR, GLOBAL_FILE);
    }

    // An unreadable file is moved to <name>.bak, so the next save doesn't overwrite what it holds
    private static void keepAside(Supplier<Path> file) {
        try {
            Path path = file.get();
            // REPLACE_EXISTING keeps only the latest unreadable file, overwriting an older .bak;
            // if the file is missing, the move fails and is only logged.
            Files.move(path, path.resolveSibling(path.getFileName() + ".bak"), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            Ludiac.LOGGER.error("Failed to keep the unreadable data aside", e);
        }
    }

    // Older data kept a single score per player; it is moved into a "snake" record
    private static void migrate(Map<String, PlayerData> cache) {
        for (PlayerData data : cache.values()) {
            // Applies only when the old score is above zero and there are no records, so migrated
            // data is left alone on later loads: score 70 with no records becomes a snake record
            // of 70 with the old timestamp, and score drops to 0.
            if (data.score > 0 && (data.records == null || data.records.isEmpty())) {
                data.records = new HashMap<>();
                GameRecord rec = new GameRecord(data.score);
                rec.lastUpdated = data.lastUpdated;
                data.records.put("snake", rec);
                data.score = 0;
            }
            // Filling absent maps here lets later code read records and givenRewards of loaded
            // entries without null checks.
            if (data.records == null) data.records = new HashMap<>();
            if (data.givenRewards == null) data.givenRewards = new HashMap<>();
        }
    }
}
