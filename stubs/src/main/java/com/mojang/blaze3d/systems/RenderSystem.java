// Stand-in for blaze3d's RenderSystem: the frames are painted with alpha blending always on; the
// shader colour tints the quads that class_286 paints.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static final float[] shaderColor = {1f, 1f, 1f, 1f};

    public static void enableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        shaderColor[0] = red;
        shaderColor[1] = green;
        shaderColor[2] = blue;
        shaderColor[3] = alpha;
    }

    public static float[] getShaderColor() {
        return shaderColor.clone();
    }

    private RenderSystem() {}
}
