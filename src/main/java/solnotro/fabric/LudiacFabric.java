/*
 * Common entry point that runs the shared Ludiac setup, then installs the packet receivers, then
 * sets the item-reward delivery hook.
 */
package solnotro.fabric;

import solnotro.Ludiac;
import solnotro.fabric.network.FabricPacketHandler;

import net.fabricmc.api.ModInitializer;

public class LudiacFabric implements ModInitializer {

    @Override
    public void onInitialize() {

        Ludiac.init();
        FabricPacketHandler.register();
        FabricPacketHandler.init();

    }

}
