/*
 * Boots on a remote server and checks that no game counts as a local world, and that local scores
 * go into a folder named from the server address with its colon replaced by an underscore.
 */
package solnotro.screen;

import static org.junit.jupiter.api.Assertions.*;
import static solnotro.TestHost.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import solnotro.data.ScoreDataManager;
import standin.Host;

class RemoteServerTest {
    @Test
    void onARemoteServerGamesAreNotLocalAndLocalScoresGoUnderItsAddress() throws Exception {
        boot("Steve", "play.example.net:25565");
        for (int i = 0; i < 8; i++) {
            assertEquals(false, get(open(i), "isLocalWorld"));
            Host.pressKey(256);
            Host.pressKey(256);
        }
        ScoreDataManager.saveLocalScore("Steve", "snake", 12, null);
        assertTrue(Files.exists(Path.of("ludiac/servers/play.example.net_25565/ludiac.dat")));
    }
}
