// Stand-in for Minecraft 1.20.1's Identifier (class_2960).
package net.minecraft;

import java.util.Objects;

public class class_2960 {
    private final String namespace;
    private final String path;

    public class_2960(String id) {
        int colon = id.indexOf(':');
        // A leading colon leaves an empty namespace, where the game gives minecraft.
        this.namespace = colon >= 0 ? id.substring(0, colon) : "minecraft";
        this.path = colon >= 0 ? id.substring(colon + 1) : id;
        check();
    }

    public class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
        check();
    }

    private void check() {
        if (!namespace.matches("[a-z0-9_.-]*") || !path.matches("[a-z0-9/._-]*")) {
            // The game throws InvalidIdentifierException instead.
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in identifier: " + this);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
