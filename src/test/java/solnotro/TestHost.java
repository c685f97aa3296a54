package solnotro;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_437;
import solnotro.data.LudiacConfig;
import solnotro.data.ScoreDataManager;
import solnotro.screen.MenuScreen;
import standin.Host;

/** Boots the mod on the host stand-in in a clean run folder (the test's working directory), and drives it. */
public final class TestHost {
    public static class_310 boot(String username, String serverAddress) throws Exception {
        for (String dir : new String[] {"config", "saves", "ludiac"}) delete(Path.of(dir));
        return Host.boot(username, serverAddress);
    }

    private static void delete(Path path) throws IOException {
        if (!Files.exists(path)) return;
        try (Stream<Path> files = Files.walk(path)) {
            for (Path p : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }

    public static class_437 screen() {
        return Host.client().field_1755;
    }

    /** Presses U and runs the tick that opens the menu. */
    public static class_437 openMenu() {
        Host.pressKey(85);
        Host.tick();
        return screen();
    }

    /** Opens the menu and clicks its button at this index (0 Snake ... 7 Minesweeper, 8 Leaderboard). */
    public static class_437 open(int index) {
        Host.client().method_1507(null);
        assertInstanceOf(MenuScreen.class, openMenu());
        Host.click(427, 128 + 28 * index, 0);
        return screen();
    }

    /** The game that a game screen plays. */
    @SuppressWarnings("unchecked")
    public static <T> T game(class_437 screen) throws Exception {
        return (T) get(screen, "game");
    }

    public static Object get(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    public static void set(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /** Ticks the client (with the time passing) until the condition holds. */
    public static void tickUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Host.tick();
            Thread.sleep(5);
        }
    }

    public static void writeRewards(String gameId, String json) throws IOException {
        Files.writeString(Path.of("config/ludiac/rewards/" + gameId + ".json"), json);
    }

    public static void setRewardsEnabled(boolean enabled) throws IOException {
        Files.writeString(Path.of("config/ludiac/config.json"), "{\"rewardsEnabled\": " + enabled + "}");
        LudiacConfig.reload();
    }

    /** Rewards on, with one dirt for every score of the game: the items count the reward packets. */
    public static void rewardEveryGame(String gameId) throws IOException {
        writeRewards(gameId, "[{\"score\": 0, \"reward\": [\"minecraft:dirt 1\"], \"mode\": \"loop\"}]");
        setRewardsEnabled(true);
    }

    public static class_3222 serverPlayer() {
        return Host.server().method_3760().method_14571().get(0);
    }

    /** The items given to the player on the server, as "count id". */
    public static List<String> items() {
        return serverPlayer().inventory.stream().map(class_1799::toString).toList();
    }

    /** The finished game's score was saved locally and globally, and one reward packet reached the server. */
    public static void assertSavedOnce(String gameId, int score) {
        assertEquals(List.of("1 minecraft:dirt"), items());
        assertEquals(score, ScoreDataManager.getLocalBest("Steve", gameId));
        assertEquals(score, ScoreDataManager.getGlobalBest("Steve", gameId));
    }

    /** R restarts the finished game; ESC then goes back to the menu without saving it again. */
    public static void restartThenLeave(BooleanSupplier gameOver) {
        Host.pressKey(82);
        assertFalse(gameOver.getAsBoolean());
        Host.pressKey(256);
        assertInstanceOf(MenuScreen.class, screen());
        assertEquals(1, items().size());
    }

    /** Draws a frame and returns the texts drawn, top to bottom. */
    public static List<Text> render(int mouseX, int mouseY) {
        List<Text> texts = new ArrayList<>();
        class_332 context = new class_332(new BufferedImage(class_310.GUI_WIDTH, class_310.GUI_HEIGHT, BufferedImage.TYPE_INT_ARGB)) {
            @Override
            public int method_51433(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
                texts.add(new Text(text, x, y, color));
                return super.method_51433(renderer, text, x, y, color, shadow);
            }
        };
        Host.render(context, mouseX, mouseY);
        texts.sort(Comparator.comparingInt((Text t) -> t.y).thenComparingInt(t -> t.x));
        return texts;
    }

    public static List<String> strings(List<Text> texts) {
        return texts.stream().map(t -> t.text).toList();
    }

    public record Text(String text, int x, int y, int color) {}

    private TestHost() {}
}
