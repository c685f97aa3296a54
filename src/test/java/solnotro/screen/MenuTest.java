/*
 * Checks that key 72 opens nothing, that each menu entry opens its game screen as a local world or
 * opens the leaderboard, and that Escape steps back from a game to the menu and then to no screen.
 */
package solnotro.screen;

import static org.junit.jupiter.api.Assertions.*;
import static solnotro.TestHost.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.class_437;
import standin.Host;

class MenuTest {
    @Test
    void theMenuOpensEachGameInALocalWorld() throws Exception {
        boot("Steve", null);
        Host.pressKey(72); // not the menu key
        Host.tick();
        assertNull(screen());

        assertInstanceOf(MenuScreen.class, openMenu());
        // With the cursor at (427, 130), over the first entry, Snake gets the arrow.
        List<String> labels = strings(render(427, 130));
        assertEquals(List.of("Ludiac", "▶ Snake", "Tetris", "Pac-Man", "Doodle Jump", "Flappy Bird", "Reaction", "2048",
                "Minesweeper", "Leaderboard"), labels);
        assertEquals("Snake", strings(render(0, 0)).get(1), "the arrow goes when the cursor leaves");

        List<Class<?>> screens = List.of(SnakeScreen.class, TetrisScreen.class, PacmanScreen.class, DoodleScreen.class,
                FlappyScreen.class, ReactionScreen.class, Screen2048.class, MinesweeperScreen.class);
        for (int i = 0; i < screens.size(); i++) {
            class_437 game = open(i);
            assertInstanceOf(screens.get(i), game);
            // boot was given no server, so each game runs as a local world.
            assertEquals(true, get(game, "isLocalWorld"));
            Host.pressKey(256);
            assertInstanceOf(MenuScreen.class, screen());
            Host.pressKey(256);
            assertNull(screen(), "ESC closes the menu");
        }
        assertInstanceOf(LeaderboardScreen.class, open(8));
    }
}
