// Stand-in for Minecraft 1.20.1's KeyBinding (class_304): a key pressed while no screen is open
// counts one press for each binding with that code; method_1436 consumes one press.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    /** Host side: the bindings that the game and the mods have registered. */
    public static final List<class_304> BINDINGS = new ArrayList<>();

    private final String translationKey;
    private final int code;
    private final String category;
    private int timesPressed;

    public class_304(String translationKey, int code, String category) {
        this.translationKey = translationKey;
        this.code = code;
        this.category = category;
    }

    /** Host side: a key went down while no screen was open. */
    public static void onKeyPressed(int code) {
        for (class_304 binding : BINDINGS) {
            if (binding.code == code) binding.timesPressed++;
        }
    }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }
}
