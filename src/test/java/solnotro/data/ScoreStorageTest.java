/*
 * Checks ScoreDataManager's two stores: a local file per world at saves/<world>/data/ludiac.dat
 * and a global file at config/ludiac/global.dat. A record only ever rises and keeps the stats of
 * its best score. Each world the client joins loads its own local file. An unreadable file's
 * content is kept in a .bak sibling before new data is saved, and an older single-score layout
 * loads as a snake record. Worlds are switched by joining the client to a MinecraftServer built on
 * the run folder.
 */
package solnotro.data;

import static org.junit.jupiter.api.Assertions.*;
import static solnotro.TestHost.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.class_310;
import net.minecraft.server.MinecraftServer;
import standin.Host;

class ScoreStorageTest {
    @BeforeAll
    static void boot() throws Exception {
        solnotro.TestHost.boot("Steve", null);
    }

    private static void enterWorld(MinecraftServer world) {
        // The client's current player and connection are reused, so only the world changes.
        class_310 client = Host.client();
        client.joinWorld(world, null, client.field_1724, client.connection);
    }

    /** The global file is read again on the next call. */
    private static void unloadGlobal() throws Exception {
        // Clearing the private globalLoaded flag makes the next global call read the file, so the
        // check proves the file holds the score.
        Field loaded = ScoreDataManager.class.getDeclaredField("globalLoaded");
        loaded.setAccessible(true);
        loaded.set(null, false);
    }

    private static MinecraftServer world(String name) {
        // Built on the run folder, so world name N keeps its local scores in
        // saves/N/data/ludiac.dat.
        return new MinecraftServer(Path.of("").toAbsolutePath(), name);
    }

    @Test
    void recordsOnlyRiseAndSurviveAReloadInFilesThatAreNotPlainText() throws Exception {
        ScoreDataManager.saveLocalScore("Steve", "tetris", 40, Map.of("lines", 4));
        // Lower scores leave a record alone: 25 with 9 lines keeps 40 with 4 lines, and the global
        // 10 keeps 60.
        ScoreDataManager.saveLocalScore("Steve", "tetris", 25, Map.of("lines", 9));
        ScoreDataManager.saveGlobalScore("Steve", "tetris", 60, Map.of("lines", 6));
        ScoreDataManager.saveGlobalScore("Steve", "tetris", 10, null);
        assertEquals(40, ScoreDataManager.getLocalBest("Steve", "tetris"));
        assertEquals(Map.of("lines", 4), ScoreDataManager.getLocalRecord("Steve", "tetris").stats);
        assertEquals(60, ScoreDataManager.getGlobalBest("Steve", "tetris"));

        for (Path file : new Path[] {Path.of("saves", Host.LEVEL_NAME, "data", "ludiac.dat"), Path.of("config/ludiac/global.dat")}) {
            // ISO-8859-1 maps every byte to a char, so any byte content can be searched; neither
            // the name nor the game id may show in either file.
            String content = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
            assertFalse(content.contains("Steve") || content.contains("tetris"), file.toString());
        }

        enterWorld(world("Another World"));
        assertEquals(0, ScoreDataManager.getLocalBest("Steve", "tetris"), "each world has its own local scores");
        enterWorld(Host.server());
        assertEquals(40, ScoreDataManager.getLocalBest("Steve", "tetris"), "read back from the world's file");

        unloadGlobal();
        assertEquals(60, ScoreDataManager.getGlobalBest("Steve", "tetris"), "read back from the global file");
    }

    @Test
    void unreadableFilesAreKeptAsideNotOverwritten() throws Exception {
        Path local = Path.of("saves/Damaged World/data/ludiac.dat");
        Files.createDirectories(local.getParent());
        Files.writeString(local, "damaged");
        enterWorld(world("Damaged World"));
        ScoreDataManager.saveLocalScore("Steve", "snake", 5, null);
        // The unreadable content went aside to ludiac.dat.bak, and the save still went through.
        assertEquals("damaged", Files.readString(local.resolveSibling("ludiac.dat.bak")));
        assertEquals(5, ScoreDataManager.getLocalBest("Steve", "snake"));
        // Back to the booted world so its local file is the one in use again.
        enterWorld(Host.server());

        Path global = Path.of("config/ludiac/global.dat");
        Files.writeString(global, "damaged");
        unloadGlobal();
        ScoreDataManager.saveGlobalScore("Steve", "snake", 5, null);
        assertEquals("damaged", Files.readString(global.resolveSibling("global.dat.bak")));
        assertEquals(5, ScoreDataManager.getGlobalBest("Steve", "snake"));
    }

    @Test
    void oldSingleScoreDataBecomesASnakeRecord() throws Exception {
        // The private encrypt method gives the bytes of the format the manager reads, so
        // old-layout JSON can be stored as a world file.
        Method encrypt = ScoreDataManager.class.getDeclaredMethod("encrypt", String.class);
        encrypt.setAccessible(true);
        Path file = Path.of("saves/Old World/data/ludiac.dat");
        Files.createDirectories(file.getParent());
        Files.write(file, (byte[]) encrypt.invoke(null, "{\"Alex\": {\"score\": 42, \"lastUpdated\": 5}}"));

        enterWorld(world("Old World"));
        // A player mapped straight to one score loads as that player's snake record with its
        // lastUpdated, and other games stay at 0.
        assertEquals(42, ScoreDataManager.getLocalBest("Alex", "snake"));
        assertEquals(5, ScoreDataManager.getLocalRecord("Alex", "snake").lastUpdated);
        assertEquals(0, ScoreDataManager.getLocalBest("Alex", "tetris"));
        enterWorld(Host.server());
    }
}
