/*
 * Tests Pac-Man by placing Pac-Man and the ghosts on chosen cells and running one game tick at a
 * time through step. The menu test lets the ghosts play until the game is over and checks the
 * saved score and stats. The others check pellet points, eating a frightened ghost, the ghost
 * house door and lost lives.
 */
package solnotro.game;

import static org.junit.jupiter.api.Assertions.*;
import static solnotro.TestHost.*;

import java.util.Map;

import org.junit.jupiter.api.Test;

import solnotro.data.ScoreDataManager;
import solnotro.game.PacmanGame.Direction;
import solnotro.game.PacmanGame.Ghost;
import solnotro.game.PacmanGame.Pacman;
import solnotro.screen.PacmanScreen;
import standin.Host;

class PacmanTest {
    /** One game tick now, not 200 ms later. */
    private static void step(PacmanGame game) throws Exception {
        set(game, "lastUpdate", 0L);
        game.update();
    }

    @Test
    void playedFromTheMenuUntilTheGhostsWin() throws Exception {
        boot("Steve", null);
        rewardEveryGame("pacman");
        PacmanScreen screen = assertInstanceOf(PacmanScreen.class, open(2));
        PacmanGame game = game(screen);
        // Zeroing lastUpdate on every host tick lets each tick advance the game; the checked
        // exception is rethrown as an AssertionError so that it fails the test.
        tickUntil(() -> {
            try {
                set(game, "lastUpdate", 0L);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return game.isGameOver();
        });
        Host.tick();
        assertSavedOnce("pacman", game.getScore());
        assertEquals(Map.of("clears", 0, "lives", 0), ScoreDataManager.getLocalRecord("Steve", "pacman").stats);

        // The restart is expected to bring lives back to 3.
        restartThenLeave(() -> game.isGameOver() || game.getLives() != 3);
    }

    @Test
    void pelletsAndPowerPellets() throws Exception {
        PacmanGame game = new PacmanGame();
        int dots = game.getDotsRemaining();
        step(game); // down from the start onto a pellet
        assertEquals(10, game.getScore());
        assertEquals(dots - 1, game.getDotsRemaining());
        assertEquals(1, game.getMaze()[15][9]);

        Pacman pac = game.getPacman();
        pac.x = 2;
        pac.y = 3;
        pac.dir = pac.nextDir = Direction.RIGHT;
        // Moving right from (2, 3) lands on (3, 3), which is expected to hold a power pellet worth
        // 60 - 10 = 50.
        step(game);
        assertEquals(60, game.getScore());
        assertTrue(game.isFrightened());
        assertTrue(game.getGhosts().stream().allMatch(g -> g.frightened));

        // A frightened ghost is eaten and sent home.
        Ghost ghost = game.getGhosts().get(0);
        ghost.x = 3;
        ghost.y = 4;
        ghost.inHouse = false;
        // Turning down moves Pac-Man to (3, 4), the ghost's cell: the pellet there adds 10 and the
        // frightened ghost adds 200.
        pac.nextDir = Direction.DOWN;
        step(game);
        assertEquals(60 + 10 + 200, game.getScore());
        assertEquals(3, game.getLives());
        assertTrue(ghost.inHouse, "back home, and on its way out again");
        assertEquals(9, ghost.x);
    }

    @Test
    void aGhostOutOfTheHouseDoesNotGoBackThroughTheDoor() throws Exception {
        PacmanGame game = new PacmanGame();
        Ghost ghost = game.getGhosts().get(0);
        for (int tick = 0; tick < 3; tick++) step(game); // up through the door, then on after Pac-Man below
        assertFalse(ghost.inHouse);
        assertEquals(8, ghost.x);
        assertEquals(8, ghost.y);
    }

    @Test
    void aGhostCostsALifeAndTheLastEndsTheGame() throws Exception {
        PacmanGame game = new PacmanGame();
        // Each pass puts the first ghost on (9, 15), the cell that Pac-Man's first step from the
        // start reaches, so each step costs one life: 2, then 1, then 0.
        for (int life = 2; life >= 0; life--) {
            Ghost ghost = game.getGhosts().get(0);
            ghost.x = 9;
            ghost.y = 15;
            ghost.inHouse = false;
            step(game);
            assertEquals(life, game.getLives());
        }
        assertTrue(game.isGameOver());
        assertEquals(10, game.getBestScore(), "the pellet under the ghost was eaten once; the maze stays after a death");
    }
}
