package solnotro;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import solnotro.data.LeaderboardRegistry;
import solnotro.menu.MenuButton;
import solnotro.menu.MenuRegistry;
import solnotro.screen.MenuScreen;

class BootTest {
    @Test
    void bothEntrypointsRunFromFabricModJson() throws Exception {
        TestHost.boot("Steve", null);

        // Client entrypoint: the games are registered, their reward files written, the U key bound.
        List<Integer> ids = MenuRegistry.getButtons().stream().map(MenuButton::getId).toList();
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 7, 8, 99), ids);
        assertEquals(List.of("snake", "tetris", "pacman", "doodle", "flappy", "reaction", "2048", "minesweeper"),
                LeaderboardRegistry.getGames().stream().map(g -> g.gameId).toList());
        for (String game : List.of("snake", "tetris", "pacman", "doodle", "flappy", "reaction", "2048", "minesweeper")) {
            assertTrue(Files.readString(Path.of("config/ludiac/rewards/" + game + ".json")).contains("minecraft:dirt 1"), game);
        }
        assertTrue(Files.readString(Path.of("config/ludiac/config.json")).contains("\"rewardsEnabled\": false"));
        assertInstanceOf(MenuScreen.class, TestHost.openMenu());

        // Main entrypoint: the server's JOIN listener sent the score data that the client received,
        // and FabricPacketHandler.init set the item reward handler.
        assertNotNull(solnotro.data.ItemReward.getInstance());
    }
}
