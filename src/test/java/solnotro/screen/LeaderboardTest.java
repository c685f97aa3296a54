/*
 * Tests the leaderboard screen by saving scores through ScoreDataManager, opening the screen from
 * the menu and reading the texts it renders in the list area. pickGame, the tab clicks and the
 * scroll all use screen coordinates, so they depend on the 854x480 layout noted below.
 */
package solnotro.screen;

import static org.junit.jupiter.api.Assertions.*;
import static solnotro.TestHost.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solnotro.data.ScoreDataManager;
import standin.Host;

class LeaderboardTest {
    // At 854x480 the panel is 360x420 at (247, 30).
    private static void pickGame(int index) {
        // The second click lands on the entry for index, with entries 20 pixels apart from y 89;
        // index 1 is at y 109.
        Host.click(547, 70, 0);
        Host.click(547, 89 + 20 * index, 0);
    }

    /** The rows shown: rank, name, score and stat texts, each row's texts left to right. */
    private static List<String> rows() {
        List<Text> texts = render(0, 0);
        // Keeps the texts from y 115 up to 440, the list rows, in render order.
        return texts.stream().filter(t -> t.y() >= 115 && t.y() < 440)
                .map(t -> t.text()).toList();
    }

    @BeforeAll
    static void boot() throws Exception {
        solnotro.TestHost.boot("Steve", null);
    }

    @Test
    void recordsByScoreWithRanksInTabsAndGames() {
        ScoreDataManager.saveLocalScore("Bob", "snake", 10, null);
        ScoreDataManager.saveLocalScore("Steve", "snake", 30, null);
        ScoreDataManager.saveLocalScore("Alex", "snake", 50, null);
        ScoreDataManager.saveGlobalScore("Zed", "snake", 99, null);
        ScoreDataManager.saveLocalScore("Alex", "tetris", 700, Map.of("lines", 7));
        ScoreDataManager.saveLocalScore("Alex", "pacman", 900, null);

        assertInstanceOf(LeaderboardScreen.class, open(8));
        // Records are sorted by score, highest first; the global-only save does not appear under
        // Local.
        assertEquals(List.of("#1", "Alex", "50 pts", "#2", "Steve", "30 pts", "#3", "Bob", "10 pts"), rows());
        List<Text> texts = render(0, 0);
        assertEquals(0xFFFFD700, texts.stream().filter(t -> t.text().equals("#1")).findFirst().orElseThrow().color());
        assertEquals(0xFF00D4AA, texts.stream().filter(t -> t.text().equals("Steve")).findFirst().orElseThrow().color());

        Host.click(297, 92, 0); // Global
        assertEquals(List.of("#1", "Zed", "99 pts"), rows());
        Host.click(297, 70, 0); // Local

        pickGame(1);
        assertEquals(List.of("#1", "Alex", "700 pts", "7 lines"), rows());
        pickGame(2);
        // Pac-Man was saved with null stats, yet a stat of 0 clears is shown.
        assertEquals(List.of("#1", "Alex", "900 pts", "0 clears"), rows());
        pickGame(3);
        assertEquals(List.of("No records yet"), rows());

        Host.click(272, 45, 0); // the back arrow
        assertInstanceOf(MenuScreen.class, screen());
    }

    @Test
    void theWheelScrollsALongList() {
        // Twenty records with scores from 99 down to 80, more than the list shows at once.
        for (int i = 1; i <= 20; i++) ScoreDataManager.saveLocalScore("Player" + i, "flappy", 100 - i, null);
        open(8);
        pickGame(4);
        assertTrue(rows().contains("#1"));
        assertFalse(rows().contains("#20"));
        Host.scroll(427, 300, -20);
        assertTrue(rows().contains("#20"));
        assertFalse(rows().contains("#1"));
    }
}
