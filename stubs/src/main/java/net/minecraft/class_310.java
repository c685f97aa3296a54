// Stand-in for Minecraft 1.20.1's MinecraftClient (class_310): one client with a run folder, a
// named player, and either the integrated server (singleplayer) or a server entry (remote).
package net.minecraft;

import java.io.File;

import net.minecraft.server.MinecraftServer;

public class class_310 {
    public static final int GUI_WIDTH = 854;
    public static final int GUI_HEIGHT = 480;

    private static class_310 instance;

    public final File field_1697;
    public final class_327 field_1772 = new class_327();
    public class_746 field_1724;
    public class_437 field_1755;
    /** Host side: the connection to the server while in game. */
    public class_634 connection;
    private MinecraftServer integratedServer;
    private class_642 serverEntry;

    public class_310(File runDirectory) {
        this.field_1697 = runDirectory;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public MinecraftServer method_1576() {
        return integratedServer;
    }

    public class_642 method_1558() {
        return serverEntry;
    }

    /** Host side: in game, on the integrated server (entry null) or as on a remote one. */
    public void joinWorld(MinecraftServer server, class_642 entry, class_746 player, class_634 connection) {
        this.integratedServer = entry == null ? server : null;
        this.serverEntry = entry;
        this.field_1724 = player;
        this.connection = connection;
    }

    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, GUI_WIDTH, GUI_HEIGHT);
    }

    public void execute(Runnable task) {
        task.run();
    }
}
