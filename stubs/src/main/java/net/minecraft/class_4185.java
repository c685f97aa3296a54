// Stand-in for Minecraft 1.20.1's ButtonWidget (class_4185): a left click on an active button
// under the cursor presses it.
package net.minecraft;

public class class_4185 implements class_364, class_4068 {
    private int x;
    private int y;
    private int width;
    private int height;
    private class_2561 message;
    private final class_4241 onPress;
    public boolean field_22763 = true;

    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
        this.onPress = onPress;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public int method_25368() {
        return width;
    }

    public int method_25364() {
        return height;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public void method_25306() {
        onPress.onPress(this);
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return field_22763 && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /**
     * No click sound plays and visibility is not checked here, unlike the game's button.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0 || !method_25405(mouseX, mouseY)) return false;
        method_25306();
        return true;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        boolean hovered = method_25405(mouseX, mouseY);
        // Flat colours stand in for the game's textured button face.
        int face = !field_22763 ? 0xFF2C2C2C : hovered ? 0xFF7A7A9A : 0xFF5A5A5A;
        context.method_25294(x, y, x + width, y + height, face);
        context.method_49601(x, y, width, height, hovered ? 0xFFFFFFFF : 0xFF000000);
        class_327 textRenderer = class_310.method_1551().field_1772;
        context.method_27534(textRenderer, message, x + width / 2, y + (height - 8) / 2, field_22763 ? 0xFFFFFF : 0xA0A0A0);
    }

    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public class_7840 method_46433(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public class_7840 method_46437(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(x, y, width, height, message, onPress);
        }
    }
}
