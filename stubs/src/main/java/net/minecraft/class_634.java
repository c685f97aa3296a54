// Stand-in for Minecraft 1.20.1's ClientPlayNetworkHandler (class_634): the client's end of the
// connection, joined in this process to the player on the server stand-in.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_634 {
    public final class_3222 serverPlayer;
    /** Host side: the channels of the packets this client has received, in order. */
    public final List<class_2960> received = new ArrayList<>();

    public class_634(class_3222 serverPlayer) {
        this.serverPlayer = serverPlayer;
    }
}
