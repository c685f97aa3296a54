// Stand-in for Minecraft 1.20.1's VertexFormats (class_290).
package net.minecraft;

public final class class_290 {
    public static final class_293 field_1576 = new class_293();

    private class_290() {}
}
