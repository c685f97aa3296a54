// Stand-in for Minecraft 1.20.1's MinecraftServer: a level name, its save folder under the run
// folder's saves/, the player list, and execute() that runs the task.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_5219;

public class MinecraftServer {
    private final class_5219 saveProperties;
    private final Path saveDirectory;
    private final class_3324 playerManager = new class_3324();

    public MinecraftServer(Path runDirectory, String levelName) {
        this.saveProperties = new class_5219(levelName);
        this.saveDirectory = runDirectory.resolve("saves").resolve(levelName);
    }

    public class_5219 method_27728() {
        return saveProperties;
    }

    public Path method_27050(class_5218 savePath) {
        return saveDirectory.resolve(savePath.relativePath).normalize();
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public void execute(Runnable task) {
        task.run();
    }
}
