package solnotro.game;

import java.util.Arrays;
import java.util.Random;

/**
 * Tetris on a 10x20 well. update() is called once a client tick (20 a second); the piece falls one
 * row every FALL_TICKS calls.
 */
public class TetrisGame {

    public static final int WIDTH  = 10;
    public static final int HEIGHT = 20;
    private static final int FALL_TICKS = 20;
    /** Classic scoring for 1 to 4 rows cleared at once. */
    private static final int[] LINE_SCORES = {0, 100, 300, 500, 800};

    // Types 1 to 7: I, O, T, S, Z, J, L
    private static final int[][][] SHAPES = {
            {{1, 1, 1, 1}},
            {{1, 1}, {1, 1}},
            {{0, 1, 0}, {1, 1, 1}},
            {{0, 1, 1}, {1, 1, 0}},
            {{1, 1, 0}, {0, 1, 1}},
            {{1, 0, 0}, {1, 1, 1}},
            {{0, 0, 1}, {1, 1, 1}}
    };
    /** The RGB that TetrisScreen draws each type in. */
    private static final int[] COLORS = {0x66CCCC, 0xCCCC66, 0x9966CC, 0x66CC66, 0xCC6666, 0x6666CC, 0xCC9966};

    private final Random random = new Random();
    /** Locked cells, [y][x]: 0 is empty, else the piece type. */
    private final int[][] cells = new int[HEIGHT][WIDTH];

    public Piece currentPiece, nextPiece;
    public int pieceX, pieceY;
    public int score = 0, bestScore = 0, lines = 0;
    public boolean gameOver = false;
    private int fallTimer = 0;

    public static class Piece {
        public final int type;
        public final int color;
        private final int[][] shape;

        public Piece(int type) { this(type, SHAPES[type - 1]); }

        private Piece(int type, int[][] shape) {
            this.type = type;
            this.color = COLORS[type - 1];
            this.shape = shape;
        }

        public int width()  { return shape[0].length; }
        public int height() { return shape.length; }
        /** The type where the cell is filled, else 0. */
        public int get(int x, int y) { return shape[y][x] != 0 ? type : 0; }

        /** The piece turned a quarter clockwise. */
        Piece rotated() {
            int[][] turned = new int[width()][height()];
            for (int y = 0; y < height(); y++)
                for (int x = 0; x < width(); x++)
                    turned[x][height() - 1 - y] = shape[y][x];
            return new Piece(type, turned);
        }
    }

    public TetrisGame() { reset(); }

    /** bestScore is kept. */
    public void reset() {
        for (int[] row : cells) Arrays.fill(row, 0);
        score = 0;
        lines = 0;
        gameOver = false;
        fallTimer = 0;
        nextPiece = randomPiece();
        spawnPiece();
    }

    private Piece randomPiece() { return new Piece(1 + random.nextInt(SHAPES.length)); }

    /** The next piece enters at the top centre; if it overlaps there, the game is over. */
    private void spawnPiece() {
        currentPiece = nextPiece;
        nextPiece = randomPiece();
        pieceX = (WIDTH - currentPiece.width()) / 2;
        pieceY = 0;
        if (!fits(currentPiece, pieceX, pieceY)) {
            gameOver = true;
            if (score > bestScore) bestScore = score;
        }
    }

    public void update() {
        if (gameOver) return;
        if (++fallTimer < FALL_TICKS) return;
        fallTimer = 0;
        if (!movePiece(0, 1)) lockPiece();
    }

    /** A move that would overlap a wall, the floor or a locked cell is refused. */
    public boolean movePiece(int dx, int dy) {
        if (gameOver || !fits(currentPiece, pieceX + dx, pieceY + dy)) return false;
        pieceX += dx;
        pieceY += dy;
        return true;
    }

    /** A rotation that would overlap a wall or a locked cell is refused. */
    public void rotate() {
        if (gameOver) return;
        Piece turned = currentPiece.rotated();
        if (fits(turned, pieceX, pieceY)) currentPiece = turned;
    }

    /** One row down; a piece that can't move down locks. */
    public void softDrop() {
        if (gameOver) return;
        if (!movePiece(0, 1)) lockPiece();
    }

    public void hardDrop() {
        if (gameOver) return;
        while (movePiece(0, 1)) { }
        lockPiece();
    }

    private boolean fits(Piece piece, int px, int py) {
        for (int y = 0; y < piece.height(); y++)
            for (int x = 0; x < piece.width(); x++) {
                if (piece.get(x, y) == 0) continue;
                int bx = px + x, by = py + y;
                if (bx < 0 || bx >= WIDTH || by < 0 || by >= HEIGHT || cells[by][bx] != 0) return false;
            }
        return true;
    }

    private void lockPiece() {
        for (int y = 0; y < currentPiece.height(); y++)
            for (int x = 0; x < currentPiece.width(); x++)
                if (currentPiece.get(x, y) != 0) cells[pieceY + y][pieceX + x] = currentPiece.type;
        int cleared = 0;
        for (int y = HEIGHT - 1; y >= 0; y--) {
            boolean full = true;
            for (int x = 0; x < WIDTH; x++) if (cells[y][x] == 0) { full = false; break; }
            if (!full) continue;
            // Every row above moves down one, and the same row index is checked again.
            for (int row = y; row > 0; row--) System.arraycopy(cells[row - 1], 0, cells[row], 0, WIDTH);
            Arrays.fill(cells[0], 0);
            cleared++;
            y++;
        }
        lines += cleared;
        score += LINE_SCORES[cleared];
        fallTimer = 0;
        spawnPiece();
    }

    /** The locked cells with the falling piece laid over them, [y][x]. */
    public int[][] getBoard() {
        int[][] board = new int[HEIGHT][];
        for (int y = 0; y < HEIGHT; y++) board[y] = cells[y].clone();
        for (int y = 0; y < currentPiece.height(); y++)
            for (int x = 0; x < currentPiece.width(); x++) {
                int bx = pieceX + x, by = pieceY + y;
                if (currentPiece.get(x, y) != 0 && bx >= 0 && bx < WIDTH && by >= 0 && by < HEIGHT)
                    board[by][bx] = currentPiece.type;
            }
        return board;
    }

    public int getScore()     { return score; }
    public int getBestScore() { return bestScore; }
    public void setBestScore(int s) { bestScore = s; }
    public boolean isGameOver() { return gameOver; }
}
