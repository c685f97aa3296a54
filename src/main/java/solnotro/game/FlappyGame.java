/*
 * Frame-stepped simulation of a game where a bird flaps through gaps between pipes. Nothing moves
 * until the first flap sets started. After that, each update applies gravity, spawns a pipe at the
 * right edge every 100 frames, scrolls pipes left, scores each pipe once the bird has fully
 * cleared it, and ends the game on contact with a pipe or the ground. Callers call flap on input,
 * update once per frame, read the public fields to draw, and reset to restart. bestScore survives
 * reset.
 */
package solnotro.game;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FlappyGame {

    public static final int WIDTH  = 288;
    public static final int HEIGHT = 512;

    private final Random random = new Random();

    /**
     * The bird coordinates are its centre, and collisions extend half of BIRD_SIZE in each
     * direction.
     */
    public double birdX = WIDTH / 3.0, birdY = HEIGHT / 2.0, birdVY = 0, birdAngle = 0;
    public final List<Pipe> pipes = new ArrayList<>();
    public int score = 0, bestScore = 0;
    public boolean gameOver = false;
    public boolean started = false;

    public static final int BIRD_SIZE       = 24;
    public static final int PIPE_WIDTH      = 52;
    public static final int PIPE_GAP        = 100;
    public static final int GROUND_HEIGHT   = 80;

    private static final double GRAVITY     = 0.4;
    private static final double FLAP_FORCE  = -6.5;
    private static final double PIPE_SPEED  = 2.5;

    private int pipeTimer = 0;
    private int pipeInterval = 100;

    public static class Pipe {
        public double x;
        /**
         * topHeight is the bottom edge of the upper pipe. The gap runs from there down PIPE_GAP
         * pixels.
         */
        public double topHeight;
        public boolean passed = false;
        public Pipe(double x, double topHeight) { this.x = x; this.topHeight = topHeight; }
    }

    public FlappyGame() { reset(); }

    public void reset() {
        birdX = WIDTH / 3.0;
        birdY = HEIGHT / 2.0;
        birdVY = 0;
        birdAngle = 0;
        score = 0;
        gameOver = false;
        started = false;
        pipeTimer = 0;
        pipes.clear();
    }

    public void flap() {
        if (gameOver) return;
        if (!started) started = true;
        birdVY = FLAP_FORCE;
    }

    public void update() {
        if (gameOver) return;
        if (!started) return;

        birdVY += GRAVITY;
        birdY  += birdVY;
        // Tilt follows vertical speed: a flap at −6.5 gives about −52°, which is clamped to −30. A
        // fall speed of 5 gives 45°.
        birdAngle = Math.toDegrees(Math.atan2(birdVY, 5.0));
        if (birdAngle > 90)  birdAngle = 90;
        if (birdAngle < -30) birdAngle = -30;

        pipeTimer++;
        if (pipeTimer >= pipeInterval) {
            pipeTimer = 0;
            // The top of the gap ranges from 50 to 512 − 80 − 100 − 50 = 282, so the gap always
            // ends at least 50 px above the ground.
            double minTop = 50;
            double maxTop = HEIGHT - GROUND_HEIGHT - PIPE_GAP - 50;
            double topHeight = minTop + random.nextDouble() * (maxTop - minTop);
            pipes.add(new Pipe(WIDTH, topHeight));
        }

        double halfBird = BIRD_SIZE / 2.0;
        for (Pipe p : pipes) {
            p.x -= PIPE_SPEED;
            // A pipe scores once its right edge passes the bird's left edge. With the bird at x =
            // 96, that happens when p.x < 32.
            if (!p.passed && p.x + PIPE_WIDTH < birdX - halfBird) {
                p.passed = true;
                score++;
            }
        }

        pipes.removeIf(p -> p.x + PIPE_WIDTH < 0);

        for (Pipe p : pipes) {
            if (birdX + halfBird > p.x && birdX - halfBird < p.x + PIPE_WIDTH) {
                if (birdY - halfBird < p.topHeight) gameOver = true;
                if (birdY + halfBird > p.topHeight + PIPE_GAP) gameOver = true;
            }
        }

        // Touching the ground ends the game and rests the bird on it. Touching the top only stops
        // the bird, without ending the game.
        if (birdY + halfBird > HEIGHT - GROUND_HEIGHT) {
            birdY = HEIGHT - GROUND_HEIGHT - halfBird;
            gameOver = true;
        }
        if (birdY - halfBird < 0) {
            birdY = halfBird;
            birdVY = 0;
        }

        if (gameOver && score > bestScore) bestScore = score;
    }

    public int getScore()     { return score; }
    public int getBestScore() { return bestScore; }
    public void setBestScore(int s) { bestScore = s; }
    public boolean isGameOver() { return gameOver; }
}
