// Host stand-in: Minecraft's slider widget base (class_357), written from the mod's callers.
package net.minecraft;

/**
 * Keeps a value from 0 to 1 that clicks, drags and arrow steps set through setValue. setValue
 * calls applyValue only when the value changes and calls updateMessage every time.
 */
public abstract class class_357 extends class_339 {
    protected double field_22753;

    public class_357(int x, int y, int width, int height, class_2561 message, double value) {
        super(x, y, width, height, message);
        // Clamps the starting value, which Minecraft assigns as given.
        this.field_22753 = Math.max(0.0, Math.min(1.0, value));
    }

    protected abstract void method_25346();

    protected abstract void method_25344();

    private void setValue(double value) {
        double old = field_22753;
        field_22753 = Math.max(0.0, Math.min(1.0, value));
        if (old != field_22753) {
            method_25344();
        }
        method_25346();
    }

    private void setValueFromMouse(double mouseX) {
        setValue((mouseX - (method_46426() + 4)) / (double) (method_25368() - 8));
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        setValueFromMouse(mouseX);
    }

    @Override
    protected void onDrag(double mouseX, double mouseY) {
        setValueFromMouse(mouseX);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Left/right arrows move the handle by one pixel's worth of value.
        if (keyCode == 263 || keyCode == 262) {
            double step = 1.0 / Math.max(1, method_25368() - 8);
            setValue(field_22753 + (keyCode == 263 ? -step : step));
            return true;
        }
        return false;
    }

    @Override
    protected void renderWidget(class_332 g, int mouseX, int mouseY, float delta) {
        int x = method_46426();
        int y = method_46427();
        g.method_25294(x, y, x + method_25368(), y + method_25364(), 0xFF000000);
        g.method_25294(x + 1, y + 1, x + method_25368() - 1, y + method_25364() - 1, 0xFF404040);
        int handleX = x + (int) (field_22753 * (method_25368() - 8));
        g.method_25294(handleX, y, handleX + 8, y + method_25364(), hovered ? 0xFFFFFFFF : 0xFFA0A0A0);
        drawCenteredMessage(g);
    }
}
