// Stand-in for Minecraft 1.20.1's ShaderProgram (class_5944): one object a program, told apart by
// identity.
package net.minecraft;

public final class class_5944 {
    class_5944() {}
}
