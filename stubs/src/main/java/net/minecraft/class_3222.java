// Stand-in for Minecraft 1.20.1's ServerPlayerEntity (class_3222): a player on the server.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final MinecraftServer server;
    public class_3244 networkHandler;

    public class_3222(MinecraftServer server, String name) {
        super(name);
        this.server = server;
    }
}
