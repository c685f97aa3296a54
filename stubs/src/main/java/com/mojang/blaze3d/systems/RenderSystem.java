// Stand-in for blaze3d's RenderSystem: the frames are painted with alpha blending always on; the
// shader colour tints the quads that class_286 paints, and the shader program set last stays active.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.class_5944;

public final class RenderSystem {
    private static final float[] shaderColor = {1f, 1f, 1f, 1f};
    private static class_5944 shader;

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

    public static void setShader(Supplier<class_5944> program) {
        shader = program.get();
    }

    public static class_5944 getShader() {
        return shader;
    }

    public static float[] getShaderColor() {
        return shaderColor.clone();
    }

    private RenderSystem() {}
}
