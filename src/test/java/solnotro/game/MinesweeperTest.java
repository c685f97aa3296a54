/*
 * Plays Minesweeper on a 25 by 25 board, both through the screen with clicks and keys and on a
 * bare MinesweeperGame. find lets the tests reach a mine, or clear every safe cell, without
 * knowing where the mines fell. click turns a cell index into a pixel, so the same moves can also
 * go through the screen.
 */
package solnotro.game;

import static org.junit.jupiter.api.Assertions.*;
import static solnotro.TestHost.*;

import java.util.Map;

import org.junit.jupiter.api.Test;

import solnotro.data.ScoreDataManager;
import solnotro.game.MinesweeperGame.Cell;
import solnotro.screen.MenuScreen;
import solnotro.screen.MinesweeperScreen;
import standin.Host;

class MinesweeperTest {
    // At 854x480 the 475 px board starts at (189, 2), 19 px a cell.
    private static void click(int x, int y, int button) {
        // Adding 9 lands mid-cell: cell (12, 12) is clicked at (426, 239).
        Host.click(189 + x * 19 + 9, 2 + y * 19 + 9, button);
    }

    /**
     * Scans row by row, left to right, and returns the first hidden cell whose mine flag matches,
     * as {x, y}, or null when there is none.
     */
    private static int[] find(MinesweeperGame game, boolean mine) {
        for (int y = 0; y < 25; y++)
            for (int x = 0; x < 25; x++)
                if (game.getBoard()[y][x].isMine == mine && !game.getBoard()[y][x].isRevealed) return new int[] {x, y};
        return null;
    }

    @Test
    void playedFromTheMenuToAMineThenToACleanBoard() throws Exception {
        boot("Steve", null);
        rewardEveryGame("minesweeper");
        MinesweeperScreen screen = assertInstanceOf(MinesweeperScreen.class, open(7));
        MinesweeperGame game = game(screen);
        Host.render(0, 0); // its text leaves the text shader active for the next frame's cells
        // Pixel (198, 11) is the centre of cell (0, 0).
        assertEquals(0xFF3D3D3D, Host.render(0, 0).getRGB(198, 11), "a hidden cell is drawn");
        click(12, 12, 0);
        int score = game.score;
        // At 10 points a cell, 90 means the first click is expected to open at least nine cells.
        assertTrue(score >= 90);
        int[] mine = find(game, true);
        click(mine[0], mine[1], 0);
        assertTrue(game.isGameOver());
        Host.tick();
        assertSavedOnce("minesweeper", score);

        // Key 82 is expected to restart, so the board is new and the next click is again a first
        // reveal.
        Host.pressKey(82);
        assertFalse(game.isGameOver());
        click(12, 12, 0);
        // Reveals safe cells through the game, not by clicks, until find returns null; one call
        // may flood open several cells.
        for (int[] safe = find(game, false); safe != null; safe = find(game, false)) game.reveal(safe[0], safe[1]);
        assertTrue(game.isWon());
        Host.tick();
        Host.tick();
        // One item comes from the lost game and one from the cleared board.
        assertEquals(2, items().size(), "the cleared board is saved once");
        assertEquals(5260, ScoreDataManager.getGlobalBest("Steve", "minesweeper"));
        click(0, 0, 0);
        assertEquals(1, game.clears, "a click goes on to the next board");
        // The test expects 500 above the 5260 saved for the cleared board.
        assertEquals(5760, game.score);
        Host.pressKey(256);
        assertInstanceOf(MenuScreen.class, screen());
        assertEquals(Map.of("clears", 0), ScoreDataManager.getLocalRecord("Steve", "minesweeper").stats);
    }

    @Test
    void theFirstRevealIsSafeAndOpensTheAreaAroundIt() {
        MinesweeperGame game = new MinesweeperGame();
        game.reveal(0, 0);
        Cell[][] board = game.getBoard();
        assertFalse(game.isGameOver());
        assertEquals(0, board[0][0].neighborMines);
        int mines = 0;
        for (int y = 0; y < 25; y++)
            for (int x = 0; x < 25; x++) {
                if (board[y][x].isMine) mines++;
                // Only revealed cells with no neighbouring mine are checked, and each of their
                // in-bounds neighbours must be revealed too.
                if (!board[y][x].isRevealed || board[y][x].neighborMines != 0) continue;
                for (int dy = -1; dy <= 1; dy++)
                    for (int dx = -1; dx <= 1; dx++) {
                        int nx = x + dx, ny = y + dy;
                        if (nx >= 0 && ny >= 0 && nx < 25 && ny < 25) assertTrue(board[ny][nx].isRevealed, "flood around an empty cell");
                    }
            }
        assertEquals(MinesweeperGame.MINES, mines);
        assertEquals(game.cellsRevealed * 10, game.score);
    }

    @Test
    void flagsGuardCellsAndAMineEndsTheGame() {
        MinesweeperGame game = new MinesweeperGame();
        game.reveal(12, 12);
        int[] mine = find(game, true);
        // Flagging the mine first shows that reveal is refused on a flagged cell; unflagging it
        // then lets the reveal end the game.
        game.toggleFlag(mine[0], mine[1]);
        game.reveal(mine[0], mine[1]);
        assertFalse(game.isGameOver(), "a flagged cell can't be revealed");
        assertEquals(1, game.flagsPlaced);
        game.toggleFlag(12, 12);
        assertEquals(1, game.flagsPlaced, "a revealed cell can't be flagged");
        game.toggleFlag(mine[0], mine[1]);
        assertEquals(0, game.flagsPlaced);
        game.reveal(mine[0], mine[1]);
        assertTrue(game.isGameOver());
        for (Cell[] row : game.getBoard())
            for (Cell cell : row) if (cell.isMine) assertTrue(cell.isRevealed);
    }
}
