/*
 * Holds the mod id and the logger the other classes write to, and builds class_2960 values that
 * pair the mod id with a given path.
 */
package solnotro;

import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ludiac {
    public static final String MOD_ID = "ludiac";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public static class_2960 id(String path) {
        return new class_2960(MOD_ID, path);
    }

    public static void init() {
    }
}
