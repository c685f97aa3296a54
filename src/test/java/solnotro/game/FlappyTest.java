/*
 * Tests FlappyGame from the menu and by calling update() directly: nothing moves before the first
 * flap, a passed pipe scores once, and touching a pipe ends the game.
 */
package solnotro.game;

import static org.junit.jupiter.api.Assertions.*;
import static solnotro.TestHost.*;

import org.junit.jupiter.api.Test;

import solnotro.game.FlappyGame.Pipe;
import solnotro.screen.FlappyScreen;
import standin.Host;

class FlappyTest {
    @Test
    void playedFromTheMenuToTheGround() throws Exception {
        boot("Steve", null);
        rewardEveryGame("flappy");
        FlappyScreen screen = assertInstanceOf(FlappyScreen.class, open(4));
        FlappyGame game = game(screen);
        Host.tick();
        assertFalse(game.started, "nothing moves before the first flap");
        // Key 32, Space, is the first flap; after that the bird is left to fall to the ground.
        Host.pressKey(32);
        game.score = 4;
        tickUntil(() -> !items().isEmpty());
        assertTrue(game.isGameOver());
        assertSavedOnce("flappy", 4);

        restartThenLeave(game::isGameOver);
    }

    @Test
    void passingAPipeScoresAndTouchingOneEndsTheGame() {
        FlappyGame game = new FlappyGame();
        game.flap();
        double tail = game.birdX - FlappyGame.BIRD_SIZE / 2.0;
        // The pipe's right edge sits one unit ahead of the bird's tail, so one update carries the
        // bird past it.
        game.pipes.add(new Pipe(tail - FlappyGame.PIPE_WIDTH + 1, 0));
        game.update();
        assertEquals(1, game.score);
        game.update();
        assertEquals(1, game.score, "a pipe scores once");
        assertFalse(game.isGameOver());

        game.pipes.add(new Pipe(game.birdX, game.birdY - FlappyGame.PIPE_GAP / 2.0));
        game.update();
        assertFalse(game.isGameOver(), "inside the gap");
        // With the gap starting 5 below the bird, the bird is outside it and the game ends,
        // keeping 1 as best.
        game.pipes.add(new Pipe(game.birdX, game.birdY + 5));
        game.update();
        assertTrue(game.isGameOver());
        assertEquals(1, game.bestScore);
    }
}
