/*
 * Client entry point that installs the client packet receivers, reloads LudiacConfig on each
 * server join, and registers the games with GameRegistry. It also binds a menu key, which defaults
 * to U and is polled at the end of every client tick to open a new MenuScreen.
 */
package solnotro.fabric.client;

import solnotro.data.LudiacConfig;
import solnotro.init.GameRegistry;
import solnotro.screen.MenuScreen;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_304;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

public class LudiacFabricClient implements ClientModInitializer {

    /**
     * Kept static so the tick listener can poll the binding that registerKeyBinding returns.
     */
    private static class_304 menuKey;

    @Override
    public void onInitializeClient() {
        FabricClientPacketHandler.register();

        // A second JOIN listener alongside the one in FabricClientPacketHandler, so the config is
        // reloaded for every server the client joins.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            LudiacConfig.reload();
        });

        menuKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.ludiac.menu",
                GLFW.GLFW_KEY_U,
                "category.ludiac.main"
        ));

        GameRegistry.INSTANCE.registerGames();

        // The check runs once per tick, after that tick's client work has finished.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (menuKey.method_1436()) {
                class_310.method_1551().method_1507(new MenuScreen());
            }
        });
    }
}
