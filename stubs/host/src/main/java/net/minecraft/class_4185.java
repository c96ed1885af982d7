// Host stand-in: Minecraft's button widget (class_4185) and its builder, written from the mod's callers.
package net.minecraft;

public class class_4185 extends class_339 {
    private final class_4241 onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder method_46430(class_2561 message, class_4241 onPress) {
        return new Builder(message, onPress);
    }

    public void method_25306() {
        onPress.onPress(this);
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        method_25306();
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Enter, space and keypad enter press a focused, usable button.
        if (field_22763 && field_22764 && (keyCode == 257 || keyCode == 32 || keyCode == 335)) {
            method_25306();
            return true;
        }
        return false;
    }

    /**
     * Draws flat rectangles with a one-pixel border and centred text instead of Minecraft's
     * textured button sprites.
     */
    @Override
    protected void renderWidget(class_332 g, int mouseX, int mouseY, float delta) {
        int x = method_46426();
        int y = method_46427();
        int border = !field_22763 ? 0xFF2A2A2A : (hovered || method_25370()) ? 0xFFFFFFFF : 0xFF000000;
        int fill = !field_22763 ? 0xFF404040 : hovered ? 0xFF7080A0 : 0xFF6F6F6F;
        g.method_25294(x, y, x + method_25368(), y + method_25364(), border);
        g.method_25294(x + 1, y + 1, x + method_25368() - 1, y + method_25364() - 1, fill);
        drawCenteredMessage(g);
    }

    public interface class_4241 {
        void onPress(class_4185 button);
    }

    public static class Builder {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        Builder(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(x, y, width, height, message, onPress);
        }
    }
}
