// Host stand-in: Minecraft's clickable widget base (class_339), written from the mod's callers.
package net.minecraft;

/**
 * Holds position, size, message and focus for a widget. The shared hit test gates clicks on the
 * active and visible flags, and render updates hovered before calling renderWidget.
 */
public abstract class class_339 {
    private int x;
    private int y;
    private int width;
    private int height;
    private class_2561 message;
    private boolean focused;
    protected boolean hovered;
    public boolean field_22763 = true;
    public boolean field_22764 = true;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public void method_46421(int x) {
        this.x = x;
    }

    public void method_46419(int y) {
        this.y = y;
    }

    public void method_48229(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int method_25368() {
        return width;
    }

    public int method_25364() {
        return height;
    }

    public void method_25358(int width) {
        this.width = width;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public class_2561 method_25369() {
        return message;
    }

    public boolean method_25370() {
        return focused;
    }

    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    public boolean method_25405(double mouseX, double mouseY) {
        return field_22763 && field_22764 && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        if (!field_22764) {
            return;
        }
        hovered = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        renderWidget(g, mouseX, mouseY, delta);
    }

    protected abstract void renderWidget(class_332 g, int mouseX, int mouseY, float delta);

    // Draws the message centred on the widget, grey when inactive.
    protected void drawCenteredMessage(class_332 g) {
        if (message != null) {
            class_327 font = class_310.method_1551().field_1772;
            int color = field_22763 ? 0xFFFFFF : 0xA0A0A0;
            g.method_27534(font, message, x + width / 2, y + (height - 8) / 2, color);
        }
    }

    protected void onClick(double mouseX, double mouseY) {
    }

    protected void onDrag(double mouseX, double mouseY) {
    }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button == 0 && method_25405(mouseX, mouseY)) {
            // Unlike Minecraft, no click sound plays before onClick.
            onClick(mouseX, mouseY);
            return true;
        }
        return false;
    }

    public boolean method_25406(double mouseX, double mouseY, int button) {
        // A release only reports a hit, and no release callback runs.
        return button == 0 && method_25405(mouseX, mouseY);
    }

    public boolean method_25403(double mouseX, double mouseY, int button, double dx, double dy) {
        if (button == 0 && field_22763 && field_22764) {
            onDrag(mouseX, mouseY);
            return true;
        }
        return false;
    }

    public boolean method_25401(double mouseX, double mouseY, double amount) {
        return false;
    }

    public void method_16014(double mouseX, double mouseY) {
    }

    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    public boolean method_16803(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    public boolean method_25400(char chr, int modifiers) {
        return false;
    }
}
