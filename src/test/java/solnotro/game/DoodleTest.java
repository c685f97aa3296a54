/*
 * Tests DoodleGame through DoodleScreen opened from the menu and by calling update() on games set
 * up by hand. The screen test walks right with D, then drops the player below the screen and
 * checks that the score was saved and rewarded once. The other tests pin the bounce speed per
 * platform type, no bounce when rising, and the scoring when climbing.
 */
package solnotro.game;

import static org.junit.jupiter.api.Assertions.*;
import static solnotro.TestHost.*;

import org.junit.jupiter.api.Test;

import solnotro.game.DoodleGame.Platform;
import solnotro.game.DoodleGame.PlatformType;
import solnotro.screen.DoodleScreen;
import standin.Host;

class DoodleTest {
    @Test
    void playedFromTheMenuUntilTheFall() throws Exception {
        boot("Steve", null);
        rewardEveryGame("doodle");
        DoodleScreen screen = assertInstanceOf(DoodleScreen.class, open(3));
        DoodleGame game = game(screen);
        // Key 68, D, is held until the player passes x 160; releasing it must clear rightPressed.
        Host.pressKey(68);
        tickUntil(() -> game.playerX > 160);
        Host.releaseKey(68);
        assertFalse(game.rightPressed);
        // A known score and a player at the bottom edge falling fast, so the next ticks end the
        // game with that score.
        game.score = 120;
        game.playerY = DoodleGame.HEIGHT;
        game.playerVY = 20;
        tickUntil(() -> !items().isEmpty());
        assertTrue(game.isGameOver());
        assertSavedOnce("doodle", 120);

        restartThenLeave(game::isGameOver);
    }

    /** A game with one platform of this type, the player falling onto it from just above. */
    private static DoodleGame fallingOnto(PlatformType type, double playerX) {
        DoodleGame game = new DoodleGame();
        game.platforms.clear();
        game.platforms.add(new Platform(100, 300, type, 0));
        game.playerX = playerX;
        // The player's bottom is one pixel above the platform top at y 300 and moving down 2, so
        // this one update reaches the platform.
        game.playerY = 300 - DoodleGame.PLAYER_HEIGHT - 1;
        game.playerVY = 2;
        game.update();
        return game;
    }

    @Test
    void platformsBounceThePlayerOnlyFromAbove() {
        assertEquals(-11.0, fallingOnto(PlatformType.GREEN, 110).playerVY);
        assertEquals(-14.5, fallingOnto(PlatformType.SPRING, 110).playerVY);
        DoodleGame brown = fallingOnto(PlatformType.BROWN, 110);
        assertEquals(-11.0, brown.playerVY);
        assertTrue(brown.platforms.get(0).broken);
        // At x 200 the player misses the platform and keeps falling.
        assertTrue(fallingOnto(PlatformType.GREEN, 200).playerVY > 0, "beside the platform the player falls on");

        DoodleGame rising = new DoodleGame();
        rising.platforms.clear();
        rising.platforms.add(new Platform(100, 300, PlatformType.GREEN, 0));
        rising.playerX = 110;
        // The player overlaps the platform top by 5 while moving up at -3, which must not bounce
        // it.
        rising.playerY = 300 - DoodleGame.PLAYER_HEIGHT + 5;
        rising.playerVY = -3;
        rising.update();
        assertTrue(rising.playerVY > -3, "no bounce while going up through it");
    }

    @Test
    void climbingAboveTheMiddleScoresAndFallingEndsTheGame() {
        DoodleGame game = new DoodleGame();
        game.playerY = 200;
        game.playerVY = -5;
        game.update();
        assertEquals(22, game.score);
        // After the climb that scored 22, the player is held at 0.6 of the height.
        assertEquals(DoodleGame.HEIGHT * 0.6, game.playerY);

        // 49 below the bottom edge, falling, with no platform left, ends the game and keeps 22 as
        // best.
        game.playerY = DoodleGame.HEIGHT + 49;
        game.playerVY = 2;
        game.platforms.clear();
        game.update();
        assertTrue(game.isGameOver());
        assertEquals(22, game.bestScore);
    }
}
