package solnotro.game;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Snake on a 15x15 grid. The snake moves one cell per update; each food eaten grows it by one and
 * scores one point.
 */
public class SnakeGame {

    public static final int GRID_SIZE = 15;

    private final Random random = new Random();

    /** Segments, head first. */
    public final List<Point> snake = new ArrayList<>();
    public Point food = new Point(0, 0);
    public int score = 0, bestScore = 0;
    public boolean gameOver = false;

    /** direction is the one the last step took; nextDirection is the one the next step takes. */
    private Direction direction = Direction.RIGHT;
    private Direction nextDirection = Direction.RIGHT;

    public enum Direction {
        UP(0, -1), DOWN(0, 1), LEFT(-1, 0), RIGHT(1, 0);
        final int dx, dy;
        Direction(int dx, int dy) { this.dx = dx; this.dy = dy; }
    }

    public static class Point {
        public final int x, y;
        public Point(int x, int y) { this.x = x; this.y = y; }
        @Override public boolean equals(Object o) { return o instanceof Point p && p.x == x && p.y == y; }
        @Override public int hashCode() { return x * 31 + y; }
    }

    public SnakeGame() { reset(); }

    /** bestScore is kept. The snake starts three cells long in the middle, heading right. */
    public void reset() {
        int mid = GRID_SIZE / 2;
        snake.clear();
        snake.add(new Point(mid, mid));
        snake.add(new Point(mid - 1, mid));
        snake.add(new Point(mid - 2, mid));
        direction = Direction.RIGHT;
        nextDirection = Direction.RIGHT;
        score = 0;
        gameOver = false;
        spawnFood();
    }

    /**
     * A turn straight back is ignored. It is checked against the last step taken, so two quick
     * keys within one step can't fold the snake back on itself either.
     */
    public void setDirection(Direction dir) {
        if (dir.dx == -direction.dx && dir.dy == -direction.dy) return;
        nextDirection = dir;
    }

    public void update() {
        if (gameOver) return;
        direction = nextDirection;
        Point head = snake.get(0);
        Point next = new Point(head.x + direction.dx, head.y + direction.dy);
        boolean eating = next.equals(food);
        // Unless the snake eats, its tail leaves its cell in this same step, so the head may enter it.
        List<Point> body = eating ? snake : snake.subList(0, snake.size() - 1);
        if (next.x < 0 || next.y < 0 || next.x >= GRID_SIZE || next.y >= GRID_SIZE || body.contains(next)) {
            gameOver = true;
            if (score > bestScore) bestScore = score;
            return;
        }
        snake.add(0, next);
        if (eating) {
            score++;
            spawnFood();
        } else {
            snake.remove(snake.size() - 1);
        }
    }

    /** Picks a uniformly random cell that the snake doesn't cover. */
    private void spawnFood() {
        List<Point> free = new ArrayList<>();
        for (int y = 0; y < GRID_SIZE; y++)
            for (int x = 0; x < GRID_SIZE; x++) {
                Point p = new Point(x, y);
                if (!snake.contains(p)) free.add(p);
            }
        if (!free.isEmpty()) food = free.get(random.nextInt(free.size()));
    }

    public int getScore()     { return score; }
    public int getBestScore() { return bestScore; }
    public void setBestScore(int s) { bestScore = s; }
    public boolean isGameOver() { return gameOver; }
}
