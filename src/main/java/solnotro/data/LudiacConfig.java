/*
 * Holds the global settings read from a pretty-printed JSON file under config/ludiac, which here
 * is only whether rewards are on. get serves a cached instance and rereads the file once the
 * cached copy is more than five seconds old, so edits to the file take effect without a restart.
 * load writes a new file with defaults when it is missing and falls back to defaults on any read
 * error. reload forces an immediate reread.
 */
package solnotro.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import solnotro.Ludiac;

import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;

public class LudiacConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String CONFIG_PATH = "config/ludiac/config.json";

    /**
     * Stays off both for a newly written file and whenever loading fails.
     */
    public boolean rewardsEnabled = false;

    private static LudiacConfig instance;
    private static long lastLoadTime = 0;

    // Reloads the config from disk at most every 5 seconds
    public static LudiacConfig get() {
        long currentTime = System.currentTimeMillis();
        // The age test is strictly greater-than: with lastLoadTime 1000, a call at 6000 returns
        // the cached copy and one at 6001 reloads; the timestamp is updated even when load fell
        // back to defaults.
        if (instance == null || (currentTime - lastLoadTime) > 5000) {
            load();
            lastLoadTime = currentTime;
        }
        return instance;
    }

    public static void load() {
        try {
            Path path = Path.of(CONFIG_PATH);
            if (Files.exists(path)) {
                try (FileReader reader = new FileReader(path.toFile())) {
                    // An empty file or a JSON null leaves instance null, the log line below then
                    // throws, and the catch resets instance to defaults.
                    instance = GSON.fromJson(reader, LudiacConfig.class);
                }
                Ludiac.LOGGER.info("Config loaded, rewardsEnabled: " + instance.rewardsEnabled);
            } else {
                instance = new LudiacConfig();
                save();
                Ludiac.LOGGER.info("Created new config with rewardsEnabled: false");
            }
        } catch (Exception e) {
            Ludiac.LOGGER.error("Failed to load config", e);
            instance = new LudiacConfig();
        }
    }

    public static void save() {
        try {
            Path path = Path.of(CONFIG_PATH);
            Files.createDirectories(path.getParent());
            try (FileWriter writer = new FileWriter(path.toFile())) {
                GSON.toJson(instance, writer);
            }
        } catch (Exception e) {
            Ludiac.LOGGER.error("Failed to save config", e);
        }
    }

    public static void reload() {
        // Zeroing the timestamp also makes the next get reload again, since its age check then
        // sees far more than five seconds.
        lastLoadTime = 0;
        load();
    }
}
