// Stand-in for Minecraft 1.20.1's Registry (class_2378): entries by identifier.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class class_2378<T> {
    private final Map<class_2960, T> entries = new HashMap<>();

    <V extends T> V register(class_2960 id, V entry) {
        // Duplicates overwrite here; the game rejects them.
        entries.put(id, entry);
        return entry;
    }

    public Optional<T> method_17966(class_2960 id) {
        return Optional.ofNullable(entries.get(id));
    }
}
