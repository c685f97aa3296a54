/*
 * Runs Minesweeper on a 25x25 grid of Cell objects holding 99 mines. Mines are laid on the first
 * reveal, away from the clicked cell, and the layout is regenerated up to 100 times until a
 * simulated logic solver can open at least 85% of the safe cells. reveal opens cells through a
 * recursive flood fill that scores 10 points per cell, and the round ends on a mine or once every
 * safe cell is open. nextLevel then adds a 500 bonus and lays a fresh grid, while score and clears
 * carry over.
 */
package solnotro.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Classic Minesweeper
 */
public class MinesweeperGame {

    public static final int WIDTH  = 25;
    public static final int HEIGHT = 25;
    public static final int MINES  = 99;

    private final Random random = new Random();
    private final Cell[][] board = new Cell[HEIGHT][WIDTH];

    /**
     * neighborMines is only filled in for non-mine cells; mines keep 0.
     */
    public static class Cell {
        public boolean isMine     = false;
        public boolean isRevealed = false;
        public boolean isFlagged  = false;
        public int     neighborMines = 0;
    }

    public int     score       = 0;
    public int     bestScore   = 0;
    public int     clears      = 0;
    public boolean gameOver    = false;
    public boolean won         = false;
    public boolean started     = false;
    public int     flagsPlaced = 0;
    /**
     * Counts only cells opened by floodReveal, not mines shown at game over, which keeps the win
     * test in reveal exact.
     */
    public int     cellsRevealed = 0;

    public MinesweeperGame() { reset(); }

    public void reset() {
        score         = 0;
        clears        = 0;
        gameOver      = false;
        won           = false;
        started       = false;
        flagsPlaced   = 0;
        cellsRevealed = 0;
        loadLevel();
    }

    /**
     * Replaces every Cell and clears started, so the next reveal lays a new mine field; score,
     * clears and bestScore are kept, which is what separates it from reset.
     */
    private void loadLevel() {
        flagsPlaced   = 0;
        cellsRevealed = 0;
        won           = false;
        gameOver      = false;
        started       = false;
        for (int y = 0; y < HEIGHT; y++)
            for (int x = 0; x < WIDTH; x++)
                board[y][x] = new Cell();
    }

    /**
     * Adds the bonus and reloads without checking won.
     */
    public void nextLevel() {
        clears++;
        score += 500;
        loadLevel();
    }

    /** Place all mines after first click; retry (up to 100 times) until the board is solvable */
    private void placeMines(int safeX, int safeY) {
        // Keep trying until we get a solvable board (verified by constraint satisfaction sim)
        int attempts = 0;
        boolean solvable = false;
        // If no attempt passes the solver within 100 tries, the loop ends and the last generated
        // layout is kept.
        while (!solvable && attempts < 100) {
            attempts++;
            // Clear existing mines
            clearMines();

            // Collect candidate cells outside the 3x3 safe area around the first click
            List<int[]> candidates = new ArrayList<>();
            // The 5x5 zones only set the order cells are gathered in, and the shuffle below
            // discards it, so candidates end up as every cell outside the 3x3 square around the
            // first click: 616 cells away from the edges, more near them.
            int zoneSize = 5;
            for (int zy = 0; zy < HEIGHT; zy += zoneSize)
                for (int zx = 0; zx < WIDTH; zx += zoneSize) {
                    List<int[]> zoneCells = new ArrayList<>();
                    for (int y = zy; y < Math.min(zy + zoneSize, HEIGHT); y++)
                        for (int x = zx; x < Math.min(zx + zoneSize, WIDTH); x++) {
                            if (Math.abs(x - safeX) > 1 || Math.abs(y - safeY) > 1) {
                                zoneCells.add(new int[]{x, y});
                            }
                        }
                    if (!zoneCells.isEmpty()) candidates.addAll(zoneCells);
                }

            Collections.shuffle(candidates, random);

            int placed = 0;
            boolean[][] mineZone = new boolean[HEIGHT][WIDTH];

            // First pass: place mines, skipping cells with 4+ mines already within radius 2
            for (int[] cell : candidates) {
                if (placed >= MINES) break;
                int x = cell[0], y = cell[1];
                // Counts first-pass mines in the 5x5 square centred here, so a cell is skipped
                // once four mines sit that close; mineZone holds only first-pass mines.
                int nearbyMines = countMinesInRadius(x, y, 2, mineZone);
                if (nearbyMines >= 4) continue; // keep sparse
                board[y][x].isMine = true;
                mineZone[y][x] = true;
                placed++;
            }

            // Second pass: fill remaining mines
            for (int[] cell : candidates) {
                if (placed >= MINES) break;
                int x = cell[0], y = cell[1];
                if (board[y][x].isMine) continue;
                board[y][x].isMine = true;
                placed++;
            }

            // Compute neighbor counts
            for (int y = 0; y < HEIGHT; y++)
                for (int x = 0; x < WIDTH; x++)
                    if (!board[y][x].isMine)
                        board[y][x].neighborMines = countNeighborMines(x, y);

            // Verify solvable
            solvable = isSolvable(safeX, safeY);
        }
    }

    /**
     * neighborMines is reset too, because the count loop in placeMines writes only non-mine cells
     * and an old count would otherwise stay on a cell that becomes a mine.
     */
    private void clearMines() {
        for (int y = 0; y < HEIGHT; y++)
            for (int x = 0; x < WIDTH; x++) {
                board[y][x].isMine = false;
                board[y][x].neighborMines = 0;
            }
    }

    private int countMinesInRadius(int cx, int cy, int radius, boolean[][] mineZone) {
        int count = 0;
        for (int dy = -radius; dy <= radius; dy++)
            for (int dx = -radius; dx <= radius; dx++) {
                int nx = cx + dx, ny = cy + dy;
                if (nx >= 0 && nx < WIDTH && ny >= 0 && ny < HEIGHT)
                    if (mineZone[ny][nx]) count++;
            }
        return count;
    }

    /**
     * Simplified constraint-satisfaction solver simulation.
     * Starting from safeX/safeY, simulate reveals + logical deductions.
     * Board is solvable if we can reveal 85%+ of safe cells using only logic.
     */
    private boolean isSolvable(int safeX, int safeY) {
        // Uses its own revealed and flagged grids, leaving the real Cells untouched, and starts by
        // flooding from the first click the way a real reveal would.
        boolean[][] revealed = new boolean[HEIGHT][WIDTH];
        boolean[][] flagged  = new boolean[HEIGHT][WIDTH];
        floodRevealSim(safeX, safeY, revealed, flagged);

        boolean progress = true;
        int iterations = 0;
        // Each sweep applies the two rules to every revealed number; it stops after a sweep with
        // no new reveal or flag, or after 500 sweeps.
        while (progress && iterations < 500) {
            progress = false;
            iterations++;
            for (int y = 0; y < HEIGHT; y++) {
                for (int x = 0; x < WIDTH; x++) {
                    if (!revealed[y][x] || board[y][x].isMine) continue;
                    int minesAround = board[y][x].neighborMines;
                    if (minesAround == 0) continue;
                    // Count hidden and flagged neighbors
                    List<int[]> hidden = new ArrayList<>();
                    List<int[]> flags  = new ArrayList<>();
                    for (int dy = -1; dy <= 1; dy++)
                        for (int dx = -1; dx <= 1; dx++) {
                            if (dx == 0 && dy == 0) continue;
                            int nx = x + dx, ny = y + dy;
                            if (nx < 0 || nx >= WIDTH || ny < 0 || ny >= HEIGHT) continue;
                            if (flagged[ny][nx]) flags.add(new int[]{nx, ny});
                            else if (!revealed[ny][nx]) hidden.add(new int[]{nx, ny});
                        }
                    // Basic rule: if #flags == minesAround, all hidden are safe
                    if (flags.size() == minesAround && !hidden.isEmpty()) {
                        for (int[] h : hidden) {
                            if (!revealed[h[1]][h[0]] && !board[h[1]][h[0]].isMine) {
                                floodRevealSim(h[0], h[1], revealed, flagged);
                                progress = true;
                            }
                        }
                    }
                    // Basic rule: if #hidden == minesAround - #flags, all hidden are mines
                    if (hidden.size() + flags.size() == minesAround && !hidden.isEmpty()) {
                        for (int[] h : hidden) {
                            if (!flagged[h[1]][h[0]]) {
                                flagged[h[1]][h[0]] = true;
                                progress = true;
                            }
                        }
                    }
                }
            }
        }

        // Count how many safe cells are revealed
        int revealedSafe = 0;
        // 625 - 99 = 526 safe cells, so the threshold is 447.1 and at least 448 must be opened.
        int totalSafe = WIDTH * HEIGHT - MINES;
        for (int y = 0; y < HEIGHT; y++)
            for (int x = 0; x < WIDTH; x++)
                if (revealed[y][x] && !board[y][x].isMine) revealedSafe++;

        // Solvable if 85%+ of safe cells are logically revealable
        return revealedSafe >= totalSafe * 0.85;
    }

    /**
     * Stops at edges, opened cells, flags and mines, and spreads only past cells with no
     * neighbouring mine; the call on the centre itself returns at once because the cell is already
     * marked.
     */
    private void floodRevealSim(int x, int y, boolean[][] revealed, boolean[][] flagged) {
        if (x < 0 || x >= WIDTH || y < 0 || y >= HEIGHT) return;
        if (revealed[y][x] || flagged[y][x]) return;
        if (board[y][x].isMine) return;
        revealed[y][x] = true;
        if (board[y][x].neighborMines == 0) {
            for (int dy = -1; dy <= 1; dy++)
                for (int dx = -1; dx <= 1; dx++)
                    floodRevealSim(x + dx, y + dy, revealed, flagged);
        }
    }

    private int countNeighborMines(int cx, int cy) {
        int count = 0;
        for (int dy = -1; dy <= 1; dy++)
            for (int dx = -1; dx <= 1; dx++) {
                if (dx == 0 && dy == 0) continue;
                int nx = cx + dx, ny = cy + dy;
                if (nx >= 0 && nx < WIDTH && ny >= 0 && ny < HEIGHT && board[ny][nx].isMine)
                    count++;
            }
        return count;
    }

    /**
     * Ignores clicks after the round ended, off the grid, or on open or flagged cells. The first
     * accepted click lays the mines with this cell inside the safe square, so it is never a mine.
     */
    public void reveal(int x, int y) {
        if (gameOver || won) return;
        if (x < 0 || x >= WIDTH || y < 0 || y >= HEIGHT) return;
        Cell cell = board[y][x];
        if (cell.isRevealed || cell.isFlagged) return;

        if (!started) {
            started = true;
            placeMines(x, y);
        }

        // A mine opens every mine for display and records a new best if the score beats it;
        // cellsRevealed is left as it was.
        if (cell.isMine) {
            cell.isRevealed = true;
            gameOver = true;
            revealAllMines();
            if (score > bestScore) bestScore = score;
            return;
        }

        floodReveal(x, y);

        // Check win
        int totalSafe = WIDTH * HEIGHT - MINES;
        if (cellsRevealed >= totalSafe) {
            won = true;
            if (score > bestScore) bestScore = score;
        }
    }

    /**
     * Each newly opened cell adds 10 points and one to cellsRevealed; a flagged cell blocks the
     * flood and stays hidden even when safe.
     */
    private void floodReveal(int x, int y) {
        if (x < 0 || x >= WIDTH || y < 0 || y >= HEIGHT) return;
        Cell cell = board[y][x];
        if (cell.isRevealed || cell.isFlagged || cell.isMine) return;
        cell.isRevealed = true;
        cellsRevealed++;
        score += 10;
        if (cell.neighborMines == 0)
            for (int dy = -1; dy <= 1; dy++)
                for (int dx = -1; dx <= 1; dx++)
                    floodReveal(x + dx, y + dy);
    }

    /**
     * Flags can be placed before the first reveal; removing one always works, but a new one is
     * refused once 99 are down.
     */
    public void toggleFlag(int x, int y) {
        if (gameOver || won) return;
        if (x < 0 || x >= WIDTH || y < 0 || y >= HEIGHT) return;
        Cell cell = board[y][x];
        if (cell.isRevealed) return;
        if (cell.isFlagged) {
            cell.isFlagged = false;
            flagsPlaced--;
        } else if (flagsPlaced < MINES) {
            cell.isFlagged = true;
            flagsPlaced++;
        }
    }

    private void revealAllMines() {
        for (int y = 0; y < HEIGHT; y++)
            for (int x = 0; x < WIDTH; x++)
                if (board[y][x].isMine) board[y][x].isRevealed = true;
    }

    public Cell[][] getBoard()           { return board; }
    public int getScore()                { return score; }
    public int getBestScore()            { return bestScore; }
    public void setBestScore(int s)      { bestScore = s; }
    public int getClears()               { return clears; }
    public boolean isGameOver()          { return gameOver; }
    public boolean isWon()               { return won; }
}
