// Stand-in for Minecraft 1.20.1's TextRenderer (class_327): an AWT font of the game's 9 px line.
package net.minecraft;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class class_327 {
    public static final Font FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 9);

    public final int field_2000 = 9;
    private final FontMetrics metrics;

    public class_327() {
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        this.metrics = g.getFontMetrics(FONT);
        g.dispose();
    }

    public int method_1727(String text) {
        return metrics.stringWidth(text);
    }
}
