// Stand-in for Minecraft 1.20.1's ShaderProgram (class_5944): only its name, which tells the
// vertices it draws.
package net.minecraft;

public final class class_5944 {
    private final String name;

    class_5944(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
