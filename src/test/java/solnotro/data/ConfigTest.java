/*
 * Checks when LudiacConfig picks up edits to its file: writing alone changes nothing, a player
 * joining reloads it, and after about five seconds get() reads it again.
 */
package solnotro.data;

import static org.junit.jupiter.api.Assertions.*;
import static solnotro.TestHost.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import standin.Host;

class ConfigTest {
    @Test
    void theConfigIsReloadedOnJoiningAndReReadAtMostEveryFiveSeconds() throws Exception {
        boot("Steve", null);
        assertFalse(LudiacConfig.get().rewardsEnabled);
        Path file = Path.of("config/ludiac/config.json");
        Files.writeString(file, "{\"rewardsEnabled\": true}");
        assertFalse(LudiacConfig.get().rewardsEnabled);

        Host.join("Alex", null);
        assertTrue(LudiacConfig.get().rewardsEnabled);

        Files.writeString(file, "{\"rewardsEnabled\": false}");
        assertTrue(LudiacConfig.get().rewardsEnabled);
        // Waiting just past five seconds lets the next get() re-read the file and see false.
        Thread.sleep(5100);
        assertFalse(LudiacConfig.get().rewardsEnabled);
    }
}
