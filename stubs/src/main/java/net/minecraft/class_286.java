// Stand-in for Minecraft 1.20.1's BufferRenderer (class_286): paints a finished batch of
// position-colour quads into the frame being drawn, tinted by RenderSystem's shader colour, when
// the active shader program is the one for such vertices.
package net.minecraft;

import java.util.List;

import com.mojang.blaze3d.systems.RenderSystem;

public final class class_286 {
    /** Host side: the frame being drawn, the one of the latest DrawContext. */
    static class_332 frame;

    public static void method_43433(class_287.class_7433 buffer) {
        if (frame == null || RenderSystem.getShader() != class_757.method_34540()) return;
        float[] tint = RenderSystem.getShaderColor();
        List<float[]> vertices = buffer.vertices;
        for (int q = 0; q + 3 < vertices.size(); q += 4) {
            float[] xs = new float[4];
            float[] ys = new float[4];
            for (int i = 0; i < 4; i++) {
                xs[i] = vertices.get(q + i)[0];
                ys[i] = vertices.get(q + i)[1];
            }
            float[] c = vertices.get(q);
            int argb = channel(c[5] * tint[3]) << 24 | channel(c[2] * tint[0]) << 16
                    | channel(c[3] * tint[1]) << 8 | channel(c[4] * tint[2]);
            frame.fillQuad(xs, ys, argb);
        }
    }

    private static int channel(float value) {
        return Math.round(Math.max(0f, Math.min(1f, value)) * 255f);
    }

    private class_286() {}
}
