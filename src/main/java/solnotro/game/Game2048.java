/*
 * Runs a 2048 game on a 4x4 int grid where 0 marks an empty cell. reset clears the grid and drops
 * two random tiles. move snapshots the grid, turns each row or column so the move direction points
 * at index 0, slides and merges it with merge, writes it back and compares the result with the
 * snapshot. Only a move that changed a cell spawns a tile and rechecks the won and gameOver flags,
 * and score grows inside merge as tiles combine.
 */
package solnotro.game;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Classic 2048 game logic
 */
public class Game2048 {

    public static final int SIZE = 4;
    private final Random random = new Random();

    private final int[][] board = new int[SIZE][SIZE]; // 0 = empty
    public int score    = 0;
    /**
     * reset leaves this untouched, so it carries across games; setBestScore can seed it from
     * outside.
     */
    public int bestScore = 0;
    public boolean gameOver = false;
    public boolean won      = false;
    public boolean started  = false;

    public enum Direction { UP, DOWN, LEFT, RIGHT }

    public Game2048() { reset(); }

    public void reset() {
        for (int y = 0; y < SIZE; y++)
            for (int x = 0; x < SIZE; x++)
                board[y][x] = 0;
        score    = 0;
        gameOver = false;
        won      = false;
        started  = true; // ready to play right away
        spawnTile();
        spawnTile();
    }

    private void spawnTile() {
        List<int[]> empty = new ArrayList<>();
        for (int y = 0; y < SIZE; y++)
            for (int x = 0; x < SIZE; x++)
                if (board[y][x] == 0) empty.add(new int[]{x, y});
        // A full grid gets no new tile; positions are stored as {x, y}, which is why the write
        // below swaps the indices.
        if (empty.isEmpty()) return;
        int[] pos = empty.get(random.nextInt(empty.size()));
        // 90% chance of 2, 10% chance of 4
        board[pos[1]][pos[0]] = random.nextDouble() < 0.9 ? 2 : 4;
    }

    public void move(Direction dir) {
        if (gameOver) return;
        // reset sets started to true and nothing here clears it, so this branch runs only if the
        // public field is set false from outside, and that key press is then used up without
        // moving.
        if (!started) { started = true; return; } // first key just starts
        boolean moved = false;
        // The copy is needed because the cases below write into board directly, so comparing
        // afterwards is the only way to tell whether anything moved.
        int[][] oldBoard = new int[SIZE][SIZE];
        for (int y = 0; y < SIZE; y++)
            System.arraycopy(board[y], 0, oldBoard[y], 0, SIZE);

        switch (dir) {
            case UP -> {
                for (int x = 0; x < SIZE; x++) {
                    int[] col = new int[SIZE];
                    for (int y = 0; y < SIZE; y++) col[y] = board[y][x];
                    int[] merged = merge(col);
                    for (int y = 0; y < SIZE; y++) board[y][x] = merged[y];
                }
            }
            case DOWN -> {
                for (int x = 0; x < SIZE; x++) {
                    int[] col = new int[SIZE];
                    // Reading the column bottom-up makes index 0 the bottom cell, so merge's slide
                    // toward 0 becomes a slide down; the write-back uses the same reversed index.
                    for (int y = 0; y < SIZE; y++) col[y] = board[SIZE - 1 - y][x];
                    int[] merged = merge(col);
                    for (int y = 0; y < SIZE; y++) board[SIZE - 1 - y][x] = merged[y];
                }
            }
            case LEFT -> {
                for (int y = 0; y < SIZE; y++) {
                    board[y] = merge(board[y]);
                }
            }
            case RIGHT -> {
                for (int y = 0; y < SIZE; y++) {
                    int[] row = new int[SIZE];
                    for (int x = 0; x < SIZE; x++) row[x] = board[y][SIZE - 1 - x];
                    int[] merged = merge(row);
                    for (int x = 0; x < SIZE; x++) board[y][SIZE - 1 - x] = merged[x];
                }
            }
        }

        // Check if anything moved
        for (int y = 0; y < SIZE; y++)
            for (int x = 0; x < SIZE; x++)
                if (board[y][x] != oldBoard[y][x]) { moved = true; break; }

        // A blocked direction spawns nothing and skips the checks, so game over is only detected
        // right after a move that changed the grid.
        if (moved) {
            spawnTile();
            // bestScore is raised only in checkGameOver; play goes on after a 2048 tile.
            checkWin();
            checkGameOver();
        }
    }

    /** Slide and merge one row/column toward index 0 */
    private int[] merge(int[] line) {
        // Nonzero values are copied forward; a value equal to the last placed tile doubles it,
        // unless that tile was itself made by a merge in this pass, and the new value is added to
        // score. Example: [2,2,4,0] gives 4 (+4), then 4 cannot join the fresh 4, so [4,4,0,0];
        // [2,2,2,2] gives [4,4,0,0] with +8.
        int[] result = new int[SIZE];
        int idx = 0;
        boolean[] merged = new boolean[SIZE];
        for (int i = 0; i < SIZE; i++) {
            if (line[i] == 0) continue;
            if (idx > 0 && result[idx - 1] == line[i] && !merged[idx - 1]) {
                result[idx - 1] *= 2;
                score += result[idx - 1];
                merged[idx - 1] = true;
            } else {
                result[idx] = line[i];
                idx++;
            }
        }
        return result;
    }

    /**
     * Sets won once any cell holds exactly 2048; only reset clears it, and it does not stop play.
     */
    private void checkWin() {
        for (int y = 0; y < SIZE; y++)
            for (int x = 0; x < SIZE; x++)
                if (board[y][x] == 2048) { won = true; return; }
    }

    /**
     * The grid is stuck only with no empty cell and no equal tiles side by side; checking the
     * right and lower neighbour of every cell covers each adjacent pair once.
     */
    private void checkGameOver() {
        // Any empty cell?
        for (int y = 0; y < SIZE; y++)
            for (int x = 0; x < SIZE; x++)
                if (board[y][x] == 0) return;
        // Any adjacent equal?
        for (int y = 0; y < SIZE; y++)
            for (int x = 0; x < SIZE; x++) {
                if (x < SIZE - 1 && board[y][x] == board[y][x+1]) return;
                if (y < SIZE - 1 && board[y][x] == board[y+1][x]) return;
            }
        gameOver = true;
        if (score > bestScore) bestScore = score;
    }

    public int[][] getBoard()     { return board; }
    public int getScore()         { return score; }
    public int getBestScore()     { return bestScore; }
    public void setBestScore(int s) { bestScore = s; }
    public boolean isGameOver()   { return gameOver; }
    public boolean isWon()        { return won; }
}
