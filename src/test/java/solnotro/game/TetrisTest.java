/*
 * Tests Tetris on a 10-wide, 20-row well by setting the current piece and its position and then
 * dropping it. It covers line clears and their points, refused moves and rotations, locking and
 * the spawn that ends the game, plus a game played from the menu with key presses.
 */
package solnotro.game;

import static org.junit.jupiter.api.Assertions.*;
import static solnotro.TestHost.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import solnotro.data.ScoreDataManager;
import solnotro.game.TetrisGame.Piece;
import solnotro.screen.TetrisScreen;
import standin.Host;

class TetrisTest {
    private static final int I = 1, O = 2, T = 3;

    @Test
    void hardDropsFillTheWellToGameOver() throws Exception {
        boot("Steve", null);
        rewardEveryGame("tetris");
        TetrisScreen screen = assertInstanceOf(TetrisScreen.class, open(1));
        TetrisGame game = game(screen);
        // These values are set before the first drop and are expected in the saved record and its
        // lines stat.
        game.lines = 3;
        game.score = 700;
        while (!game.isGameOver()) Host.pressKey(32);
        Host.tick();

        assertEquals(List.of("1 minecraft:dirt"), items());
        ScoreDataManager.GameRecord record = ScoreDataManager.getLocalRecord("Steve", "tetris");
        assertEquals(700, record.score);
        assertEquals(Map.of("lines", 3), record.stats);
        assertEquals(Map.of("lines", 3), ScoreDataManager.getGlobalRecord("Steve", "tetris").stats);

        restartThenLeave(() -> game.isGameOver() || game.score != 0);
        assertEquals(700, game.bestScore);
    }

    private static void drop(TetrisGame game, int type, int x) {
        game.currentPiece = new Piece(type);
        game.pieceX = x;
        game.pieceY = 0;
        game.hardDrop();
    }

    @Test
    void fullRowsClearAndScore() {
        TetrisGame game = new TetrisGame();
        drop(game, I, 0);
        drop(game, I, 4);
        assertEquals(0, game.lines);
        drop(game, O, 8);
        assertEquals(1, game.lines);
        assertEquals(100, game.score);
        int[][] board = game.getBoard();
        assertArrayEquals(new int[] {0, 0, 0, 0, 0, 0, 0, 0, O, O}, board[19], "the O's top half fell into the bottom row");

        // Four rows at once score 800.
        game = new TetrisGame();
        for (int row = 0; row < 4; row++) {
            drop(game, I, 0);
            drop(game, I, 4);
        }
        dropUpright(game, 8);
        assertEquals(0, game.lines);
        dropUpright(game, 9);
        assertEquals(4, game.lines);
        assertEquals(800, game.score);
        assertArrayEquals(new int[10], game.getBoard()[19]);
    }

    private static void dropUpright(TetrisGame game, int x) {
        game.currentPiece = new Piece(I);
        game.pieceY = 0;
        game.rotate();
        game.pieceX = x;
        game.hardDrop();
    }

    @Test
    void movesIntoWallsOrCellsAreRefused() {
        TetrisGame game = new TetrisGame();
        game.currentPiece = new Piece(I);
        game.pieceX = 0;
        game.pieceY = 0;
        assertFalse(game.movePiece(-1, 0));
        assertEquals(0, game.pieceX);
        game.pieceX = 6;
        assertFalse(game.movePiece(1, 0));

        // A vertical I at the bottom can't turn flat into the wall; a locked cell blocks a move too.
        game.currentPiece = new Piece(I);
        game.rotate();
        assertEquals(4, game.currentPiece.height());
        game.pieceX = 9;
        game.rotate();
        assertEquals(4, game.currentPiece.height());

        // The O lands on rows 18 and 19 of columns 0 and 1; the T at column 2 is expected to hit
        // it when moving left.
        drop(game, O, 0);
        game.currentPiece = new Piece(T);
        game.pieceX = 2;
        game.pieceY = 17;
        assertFalse(game.movePiece(-1, 0));
    }

    @Test
    void aPieceThatCannotFallLocksAndTheNextOneFollows() {
        TetrisGame game = new TetrisGame();
        game.currentPiece = new Piece(O);
        game.pieceX = 0;
        // The O sits on rows 17 and 18: twenty updates lower it one row to the bottom, where
        // softDrop can't move it and locks it instead.
        game.pieceY = 17;
        Piece next = game.nextPiece;
        for (int i = 0; i < 20; i++) game.update();
        assertEquals(18, game.pieceY, "one row per 20 updates");
        game.softDrop();
        assertSame(next, game.currentPiece);
        assertEquals(O, game.getBoard()[19][0]);
        assertEquals(next.get(0, 0) != 0 ? next.type : 0, game.getBoard()[0][game.pieceX], "the falling piece shows on the board");
    }

    @Test
    void aBlockedSpawnEndsTheGame() {
        TetrisGame game = new TetrisGame();
        // Ten O pieces of two rows each fill columns 4 and 5 through all 20 rows.
        for (int i = 0; i < 10; i++) drop(game, O, 4);
        assertTrue(game.isGameOver());
        assertFalse(game.movePiece(0, 1));
    }
}
