// Stand-in for Minecraft 1.20.1's DrawContext (class_332): paints into an image with AWT, through
// the matrix stack's translate and scale. Text is drawn in the AWT font of class_327, and leaves
// the text shader program active.
package net.minecraft;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import org.joml.Matrix4f;

import com.mojang.blaze3d.systems.RenderSystem;

public class class_332 {
    private final Graphics2D graphics;
    private final class_4587 matrices = new class_4587();

    public class_332(BufferedImage frame) {
        this.graphics = frame.createGraphics();
        graphics.setComposite(AlphaComposite.SrcOver);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        graphics.setFont(class_327.FONT);
        class_286.frame = this;
    }

    public class_4587 method_51448() {
        return matrices;
    }

    private void applyMatrices() {
        Matrix4f m = matrices.method_23760().method_23761();
        // Only the 2D affine part of the matrix is kept, so z and perspective terms have no
        // effect, unlike the game.
        graphics.setTransform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        applyMatrices();
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void method_49601(int x, int y, int width, int height, int color) {
        method_25294(x, y, x + width, y + 1, color);
        method_25294(x, y + height - 1, x + width, y + height, color);
        method_25294(x, y + 1, x + 1, y + height - 1, color);
        method_25294(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /**
     * The clip replaces any earlier one instead of being pushed and intersected as on the game's
     * scissor stack, and method_44380 removes all clipping rather than popping one level.
     */
    public void method_44379(int x1, int y1, int x2, int y2) {
        graphics.setTransform(new AffineTransform());
        graphics.setClip(x1, y1, x2 - x1, y2 - y1);
    }

    public void method_44380() {
        graphics.setClip(null);
    }

    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        RenderSystem.setShader(() -> class_757.TEXT);
        applyMatrices();
        if (shadow) {
            graphics.setColor(new Color((color & 0xFF000000) | (color & 0xFCFCFC) >> 2, true));
            graphics.drawString(text, x + 1, y + 8);
        }
        graphics.setColor(new Color(color, true));
        graphics.drawString(text, x, y + 7);
        return x + textRenderer.method_1727(text) + (shadow ? 1 : 0);
    }

    public int method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        return method_51433(textRenderer, text, x, y, color, true);
    }

    public int method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        return method_51433(textRenderer, text.getString(), x, y, color, true);
    }

    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
        method_51433(textRenderer, text, centerX - textRenderer.method_1727(text) / 2, y, color, true);
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        method_25300(textRenderer, text.getString(), centerX, y, color);
    }

    /** Host side: one quad whose corners the buffer builder has already put through the matrices. */
    void fillQuad(float[] xs, float[] ys, int color) {
        Polygon quad = new Polygon();
        for (int i = 0; i < 4; i++) quad.addPoint(Math.round(xs[i]), Math.round(ys[i]));
        graphics.setTransform(new AffineTransform());
        graphics.setColor(new Color(color, true));
        graphics.fillPolygon(quad);
    }
}
