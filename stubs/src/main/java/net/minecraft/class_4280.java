// Stand-in for Minecraft 1.20.1's AlwaysSelectedEntryListWidget (class_4280): rows of entries that
// the wheel scrolls; only rows between its top and bottom are drawn.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Clicks are not handled, so entries are never clicked or selected, and no scrollbar is drawn,
 * unlike the game's list.
 */
public abstract class class_4280<E extends class_4280.class_4281<E>> implements class_364, class_4068 {
    public final class_310 field_22740;
    public int field_22742;
    public int field_22743;
    public int field_19085;
    public int field_19086;
    public int field_19087;
    public int field_19088;
    protected final int field_22741;
    private final List<E> children = new ArrayList<>();
    private double scrollAmount;

    public class_4280(class_310 client, int width, int height, int top, int bottom, int itemHeight) {
        this.field_22740 = client;
        this.field_22742 = width;
        this.field_22743 = height;
        this.field_19085 = top;
        this.field_19086 = bottom;
        this.field_22741 = itemHeight;
        this.field_19088 = 0;
        this.field_19087 = width;
    }

    public void method_25333(int left) {
        this.field_19088 = left;
        this.field_19087 = left + field_22742;
    }

    /**
     * This setter and the next are ignored, as nothing here draws a list background or edge
     * shadows.
     */
    public void method_31322(boolean renderBackground) {
    }

    public void method_31323(boolean renderHorizontalShadows) {
    }

    public List<E> method_25396() {
        return children;
    }

    protected void method_25339() {
        children.clear();
    }

    protected int method_25321(E entry) {
        children.add(entry);
        return children.size() - 1;
    }

    public int method_25322() {
        return 220;
    }

    private int maxScroll() {
        return Math.max(0, children.size() * field_22741 - (field_19086 - field_19085 - 4));
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return mouseY >= field_19085 && mouseY <= field_19086 && mouseX >= field_19088 && mouseX <= field_19087;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double amount) {
        scrollAmount = Math.max(0, Math.min(maxScroll(), scrollAmount - amount * field_22741 / 2.0));
        return true;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        scrollAmount = Math.min(scrollAmount, maxScroll());
        int rowWidth = method_25322();
        int rowLeft = field_19088 + field_22742 / 2 - rowWidth / 2 + 2;
        context.method_44379(field_19088, field_19085, field_19087, field_19086);
        for (int i = 0; i < children.size(); i++) {
            int rowTop = field_19085 + 4 - (int) scrollAmount + i * field_22741;
            int rowBottom = rowTop + field_22741 - 4;
            if (rowBottom < field_19085 || rowTop > field_19086) continue;
            boolean hovered = method_25405(mouseX, mouseY) && mouseY >= rowTop && mouseY < rowBottom;
            children.get(i).method_25343(context, i, rowTop, rowLeft, rowWidth, field_22741 - 4, mouseX, mouseY, hovered, delta);
        }
        context.method_44380();
    }

    public abstract static class class_4281<E extends class_4281<E>> implements class_364 {
        public abstract class_2561 method_37006();

        public abstract void method_25343(class_332 context, int index, int y, int x, int entryWidth, int entryHeight,
                                          int mouseX, int mouseY, boolean hovered, float tickDelta);
    }
}
