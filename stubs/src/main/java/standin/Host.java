// Stand-in for the host program (Fabric Loader running Minecraft 1.20.1): boots the mods as the
// loader does, runs the client's ticks, and hands it the keys, clicks and wheel of the window.
// The tests and the Launcher drive the mod through it.
package standin;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_642;
import net.minecraft.class_746;
import net.minecraft.server.MinecraftServer;

public final class Host {
    public static final String LEVEL_NAME = "New World";

    private static class_310 client;
    private static MinecraftServer server;

    /**
     * Reads each fabric.mod.json on the classpath, creates its main entrypoints and calls them,
     * then its client entrypoints; starts the server and joins the player. With a server address
     * the client plays as on a remote server at that address, its packets still reaching the
     * server stand-in in this process.
     */
    public static class_310 boot(String username, String serverAddress) throws Exception {
        File runDirectory = Path.of("").toAbsolutePath().toFile();
        client = new class_310(runDirectory);
        List<JsonObject> mods = readModJsons();
        for (JsonObject mod : mods) {
            for (Object entrypoint : entrypoints(mod, "main")) ((ModInitializer) entrypoint).onInitialize();
        }
        for (JsonObject mod : mods) {
            for (Object entrypoint : entrypoints(mod, "client")) ((ClientModInitializer) entrypoint).onInitializeClient();
        }
        server = new MinecraftServer(runDirectory.toPath(), LEVEL_NAME);
        join(username, serverAddress == null ? null : new class_642(serverAddress));
        return client;
    }

    private static List<JsonObject> readModJsons() throws Exception {
        List<JsonObject> mods = new ArrayList<>();
        Enumeration<URL> urls = Host.class.getClassLoader().getResources("fabric.mod.json");
        while (urls.hasMoreElements()) {
            try (Reader reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                mods.add(JsonParser.parseReader(reader).getAsJsonObject());
            }
        }
        if (mods.isEmpty()) throw new IllegalStateException("No fabric.mod.json on the classpath");
        return mods;
    }

    private static List<Object> entrypoints(JsonObject mod, String kind) throws Exception {
        List<Object> created = new ArrayList<>();
        JsonObject all = mod.getAsJsonObject("entrypoints");
        if (all == null || !all.has(kind)) return created;
        for (JsonElement entry : all.getAsJsonArray(kind)) {
            String className = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
            created.add(Class.forName(className).getDeclaredConstructor().newInstance());
        }
        return created;
    }

    /** The player joins the server: the server's JOIN listeners run, then the client's. */
    public static void join(String username, class_642 serverEntry) {
        class_3222 serverPlayer = new class_3222(server, username);
        class_3244 serverHandler = new class_3244(serverPlayer);
        server.method_3760().method_14571().add(serverPlayer);
        class_634 clientHandler = new class_634(serverPlayer);
        client.joinWorld(server, serverEntry, new class_746(username), clientHandler);
        PacketSender sender = new PacketSender() {};
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(serverHandler, sender, server);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(clientHandler, sender, client);
    }

    public static class_310 client() {
        return client;
    }

    public static MinecraftServer server() {
        return server;
    }

    /** One client tick: the screen's tick, then the END_CLIENT_TICK listeners. */
    public static void tick() {
        if (client.field_1755 != null) client.field_1755.method_25393();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
    }

    /** A key goes down (a GLFW key code): to the current screen, or with none to the key bindings. */
    public static void pressKey(int key) {
        class_437 screen = client.field_1755;
        if (screen != null) screen.method_25404(key, 0, 0);
        else class_304.onKeyPressed(key);
    }

    public static void releaseKey(int key) {
        class_437 screen = client.field_1755;
        if (screen != null) screen.method_16803(key, 0, 0);
    }

    /** A mouse button (0 left, 1 right) goes down at this GUI position. */
    public static void click(double x, double y, int button) {
        class_437 screen = client.field_1755;
        if (screen != null) screen.method_25402(x, y, button);
    }

    public static void scroll(double x, double y, double amount) {
        class_437 screen = client.field_1755;
        if (screen != null) screen.method_25401(x, y, amount);
    }

    /** Draws one frame: the world's backdrop, then the current screen. */
    public static void render(class_332 context, int mouseX, int mouseY) {
        context.method_25294(0, 0, class_310.GUI_WIDTH, class_310.GUI_HEIGHT * 2 / 3, 0xFF78A7FF);
        context.method_25294(0, class_310.GUI_HEIGHT * 2 / 3, class_310.GUI_WIDTH, class_310.GUI_HEIGHT, 0xFF5D9B3A);
        if (client.field_1755 != null) client.field_1755.method_25394(context, mouseX, mouseY, 0f);
    }

    public static BufferedImage render(int mouseX, int mouseY) {
        BufferedImage frame = new BufferedImage(class_310.GUI_WIDTH, class_310.GUI_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        render(new class_332(frame), mouseX, mouseY);
        return frame;
    }

    private Host() {}
}
