// Stand-in for Fabric API's KeyBindingHelper: the binding joins the host's list of key bindings.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    public static class_304 registerKeyBinding(class_304 keyBinding) {
        class_304.BINDINGS.add(keyBinding);
        return keyBinding;
    }

    private KeyBindingHelper() {}
}
