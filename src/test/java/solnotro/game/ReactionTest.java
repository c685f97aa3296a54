/*
 * Tests the reaction game: clicks score on a target, targets that time out cost lives, and the
 * game ends and then resets. One run goes through the screen with key and mouse input; the other
 * calls click and update with chosen time steps.
 */
package solnotro.game;

import static org.junit.jupiter.api.Assertions.*;
import static solnotro.TestHost.*;

import java.util.Map;

import org.junit.jupiter.api.Test;

import solnotro.data.ScoreDataManager;
import solnotro.game.ReactionGame.Target;
import solnotro.screen.ReactionScreen;
import standin.Host;

class ReactionTest {
    // At 854x480 the 512x384 field is drawn at scale 1 from (171, 48).
    private static void clickOn(Target target) {
        // The offsets centre the field: (854 - 512) / 2 = 171 and (480 - 384) / 2 = 48.
        Host.click(171 + target.x, 48 + target.y, 0);
    }

    @Test
    void playedFromTheMenuUntilTheLivesRunOut() throws Exception {
        boot("Steve", null);
        rewardEveryGame("reaction");
        ReactionScreen screen = assertInstanceOf(ReactionScreen.class, open(5));
        ReactionGame game = game(screen);
        Host.pressKey(32);
        assertTrue(game.isStarted());
        clickOn(game.targets.get(0));
        assertEquals(1, game.score);

        tickUntil(() -> {
            // Shrinks each live target's lifetime so that every tick lets them expire, until the
            // game over has given an item.
            game.targets.forEach(t -> t.lifetime = 0.001);
            return !items().isEmpty();
        });
        assertTrue(game.isGameOver());
        assertSavedOnce("reaction", 1);
        assertEquals(Map.of("liwes", 0), ScoreDataManager.getLocalRecord("Steve", "reaction").stats);

        restartThenLeave(game::isGameOver);
    }

    @Test
    void clicksScoreOnlyOnATargetAndEachMissedTargetCostsALife() {
        ReactionGame game = new ReactionGame();
        game.click(0, 0, 1);
        assertTrue(game.isStarted(), "the first click starts");
        Target target = game.targets.get(0);
        // The hit distance lies between 39 and 41 pixels: 41 to the right misses and 39 hits.
        game.click(target.x + 41, target.y, 1);
        assertEquals(0, game.score);
        game.click(target.x + 39, target.y, 1);
        assertEquals(1, game.score);
        game.update(0.016f);
        assertTrue(game.targets.isEmpty());
        game.update(0.3f);
        assertEquals(1, game.targets.size(), "a new target after the cooldown");

        for (int life = 2; life >= 0; life--) {
            // Ten seconds outlasts a target and costs a life; the 0.3 s after it lets the next
            // target appear.
            game.update(10f);
            assertEquals(life, game.getLives());
            game.update(0.3f);
        }
        assertTrue(game.isGameOver());
        assertEquals(1, game.bestScore);
        game.click(0, 0, 1);
        assertFalse(game.isGameOver(), "a click after the game over resets");
        assertFalse(game.isStarted());
    }
}
