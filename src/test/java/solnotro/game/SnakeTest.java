/*
 * Tests the snake game by placing food and body cells by hand and calling update once per step,
 * plus one run through the screen from the menu to a saved reward.
 */
package solnotro.game;

import static org.junit.jupiter.api.Assertions.*;
import static solnotro.TestHost.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import solnotro.data.ScoreDataManager;
import solnotro.game.SnakeGame.Direction;
import solnotro.game.SnakeGame.Point;
import solnotro.screen.SnakeScreen;
import standin.Host;

class SnakeTest {
    @Test
    void playedFromTheMenuToTheWall() throws Exception {
        boot("Steve", null);
        rewardEveryGame("snake");
        SnakeScreen screen = assertInstanceOf(SnakeScreen.class, open(0));
        SnakeGame game = game(screen);
        // The food is in the head's column, which the upward run passes on its way to the wall.
        game.food = new Point(7, 5);

        Host.pressKey(265); // up: from the middle row to the top wall, eating on the way
        tickUntil(game::isGameOver);
        assertEquals(new Point(7, 0), game.snake.get(0));
        tickUntil(() -> !items().isEmpty());
        assertEquals(List.of("1 minecraft:dirt"), items());
        assertTrue(game.score >= 1);
        assertEquals(game.score, ScoreDataManager.getLocalBest("Steve", "snake"));
        assertEquals(game.score, ScoreDataManager.getGlobalBest("Steve", "snake"));
        restartThenLeave(game::isGameOver);
    }

    @Test
    void foodGrowsTheSnakeAndScores() {
        SnakeGame game = new SnakeGame();
        Point head = game.snake.get(0);
        game.food = new Point(head.x + 1, head.y);
        game.update();
        assertEquals(4, game.snake.size());
        assertEquals(1, game.score);
        // The snake starts three long; the second step eats nothing and keeps it at four.
        assertFalse(game.snake.contains(game.food), "new food lands on a free cell");
        game.update();
        assertEquals(4, game.snake.size());
    }

    @Test
    void wallsAndItselfEndTheGame() {
        SnakeGame game = new SnakeGame();
        // Food at (0, 0) stays off the path to the right; seven steps stay on the board and the
        // eighth hits the wall.
        game.food = new Point(0, 0);
        game.score = 5;
        for (int i = 0; i < 7; i++) game.update();
        assertFalse(game.isGameOver());
        game.update();
        assertTrue(game.isGameOver());
        assertEquals(5, game.bestScore);

        game.reset();
        assertEquals(5, game.bestScore);
        game.snake.clear();
        // The body runs from (7, 7) back to (3, 7) with the head at x 7; down, left and up bring
        // the head to (6, 7), which is still a body cell.
        for (int x = 7; x >= 3; x--) game.snake.add(new Point(x, 7));
        game.food = new Point(0, 0);
        game.setDirection(Direction.DOWN);
        game.update();
        game.setDirection(Direction.LEFT);
        game.update();
        game.setDirection(Direction.UP);
        game.update();
        assertTrue(game.isGameOver(), "the head ran into the body");
    }

    @Test
    void itCannotTurnStraightBack() {
        SnakeGame game = new SnakeGame();
        game.food = new Point(0, 0);
        Point head = game.snake.get(0);
        // LEFT against the rightward run is ignored, so the head still moves one cell to the
        // right.
        game.setDirection(Direction.LEFT);
        game.update();
        assertEquals(new Point(head.x + 1, head.y), game.snake.get(0));

        game.setDirection(Direction.UP);
        game.setDirection(Direction.LEFT); // two quick keys within one step
        // The turn check uses the direction of the last step, not the queued UP, so LEFT is still
        // refused and the head goes up to (x + 1, y - 1).
        game.update();
        assertEquals(new Point(head.x + 1, head.y - 1), game.snake.get(0));
        assertFalse(game.isGameOver());
    }
}
