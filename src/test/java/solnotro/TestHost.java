package solnotro;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.class_310;
import net.minecraft.class_437;
import standin.Host;

/** Boots the mod on the host stand-in in a clean run folder (the test's working directory). */
public final class TestHost {
    public static class_310 boot(String username, String serverAddress) throws Exception {
        for (String dir : new String[] {"config", "saves", "ludiac"}) delete(Path.of(dir));
        return Host.boot(username, serverAddress);
    }

    public static void delete(Path path) throws IOException {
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

    private TestHost() {}
}
