// Stand-in for Minecraft 1.20.1's GameRenderer (class_757): the shader programs the frames use.
package net.minecraft;

public final class class_757 {
    private static final class_5944 POSITION_COLOR = new class_5944();
    /** Host side: the program that class_332's text leaves active. */
    static final class_5944 TEXT = new class_5944();

    public static class_5944 method_34540() {
        return POSITION_COLOR;
    }

    private class_757() {}
}
