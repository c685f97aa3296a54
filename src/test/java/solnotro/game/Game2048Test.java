/*
 * Drives the 2048 game with boards and scores set by hand: once through its menu screen with key
 * presses up to a saved game over, and otherwise on a bare Game2048 to check merges, spawns and
 * the end of play.
 */
package solnotro.game;

import static org.junit.jupiter.api.Assertions.*;
import static solnotro.TestHost.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import solnotro.screen.Screen2048;
import standin.Host;

class Game2048Test {
    private static void setBoard(Game2048 game, int[][] rows) {
        // Copies each of the four rows in, so the game's moves leave the test's literals alone.
        for (int y = 0; y < 4; y++) game.getBoard()[y] = rows[y].clone();
    }

    private static long tiles(Game2048 game) {
        return Arrays.stream(game.getBoard()).flatMapToInt(Arrays::stream).filter(v -> v != 0).count();
    }

    @Test
    void playedFromTheMenuToAFullBoard() throws Exception {
        boot("Steve", null);
        rewardEveryGame("2048");
        Screen2048 screen = assertInstanceOf(Screen2048.class, open(6));
        Game2048 game = game(screen);
        // No two equal tiles touch in a row or a column, so once the only free cell refills, no
        // merge is left.
        setBoard(game, new int[][] {{8, 16, 8, 16}, {16, 8, 16, 8}, {8, 16, 8, 16}, {0, 32, 64, 128}});
        game.score = 500;
        Host.pressKey(263); // left: the last empty cell fills and nothing can merge
        assertTrue(game.isGameOver());
        Host.tick();
        assertSavedOnce("2048", 500);

        // A fresh board holds two tiles, so any other count still means the game has not
        // restarted.
        restartThenLeave(() -> game.isGameOver() || tiles(game) != 2);
    }

    @Test
    void playGoesOnAfter2048UntilNoMoveIsLeft() {
        Game2048 game = new Game2048();
        setBoard(game, new int[][] {{2048, 4, 8, 16}, {4, 8, 16, 32}, {8, 16, 32, 64}, {0, 32, 64, 128}});
        game.score = 20000;
        game.move(Game2048.Direction.LEFT);
        assertTrue(game.isWon());
        assertTrue(game.isGameOver());
        assertEquals(20000, game.getBestScore());
    }

    @Test
    void eachTileMergesOnceAMove() {
        Game2048 game = new Game2048();
        // Row 0 gives 4, 4 and not 8, and row 1's new 4 does not merge again with the old 4; the
        // score is 4 + 4 + 4 = 12.
        setBoard(game, new int[][] {{2, 2, 2, 2}, {2, 2, 4, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}});
        game.score = 0;
        game.move(Game2048.Direction.LEFT);
        assertArrayEquals(new int[] {4, 4}, Arrays.copyOf(game.getBoard()[0], 2));
        assertArrayEquals(new int[] {4, 4}, Arrays.copyOf(game.getBoard()[1], 2));
        assertEquals(12, game.score);
        assertEquals(5, tiles(game), "one tile spawned");
    }

    @Test
    void aMoveThatChangesNothingSpawnsNothing() {
        Game2048 game = new Game2048();
        setBoard(game, new int[][] {{2, 4, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}});
        // Both tiles already sit at the left and top edges, so LEFT and UP change nothing and
        // spawn nothing.
        game.move(Game2048.Direction.LEFT);
        game.move(Game2048.Direction.UP);
        assertEquals(2, tiles(game));
        game.move(Game2048.Direction.DOWN);
        assertEquals(3, tiles(game));
    }
}
