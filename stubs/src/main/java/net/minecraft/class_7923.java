// Stand-in for Minecraft 1.20.1's Registries (class_7923): an item registry holding a few vanilla
// items.
package net.minecraft;

public final class class_7923 {
    public static final class_2378<class_1792> field_41178 = new class_2378<>();

    static final class_1792 AIR = item("air");

    static {
        for (String id : new String[] {"dirt", "stone", "cobblestone", "oak_log", "iron_ingot", "gold_ingot", "diamond", "emerald", "apple", "bread"}) {
            item(id);
        }
    }

    private static class_1792 item(String path) {
        class_2960 id = new class_2960("minecraft", path);
        return field_41178.register(id, new class_1792(id));
    }

    private class_7923() {}
}
