// Host stand-in: Minecraft's screen base class (class_437), written from the mod's callers.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class class_437 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789;
    public int field_22790;
    private final List<class_339> children = new ArrayList<>();
    private final List<class_339> drawables = new ArrayList<>();
    private class_339 focused;
    private boolean dragging;
    private class_2561 tooltip;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    public List<class_339> children() {
        return children;
    }

    public void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_37067();
        method_25426();
    }

    protected void method_25426() {
    }

    public <T extends class_339> T method_37063(T widget) {
        drawables.add(widget);
        children.add(widget);
        return widget;
    }

    public <T extends class_339> T method_25429(T widget) {
        children.add(widget);
        return widget;
    }

    public void method_37066(class_339 widget) {
        drawables.remove(widget);
        children.remove(widget);
        if (focused == widget) {
            focused = null;
        }
    }

    public void method_37067() {
        drawables.clear();
        children.clear();
        focused = null;
    }

    public void method_25395(class_339 widget) {
        if (focused != null && focused != widget) {
            focused.method_25365(false);
        }
        focused = widget;
        if (widget != null) {
            widget.method_25365(true);
        }
    }

    public void method_48265(class_339 widget) {
        method_25395(widget);
    }

    public void method_47415(class_2561 tooltip) {
        this.tooltip = tooltip;
    }

    public static boolean method_25443() {
        long handle = class_310.method_1551().method_22683().method_4490();
        // Only the two Control keys count here, whereas Minecraft checks the Command keys instead
        // on macOS.
        return class_3675.method_15987(handle, 341) || class_3675.method_15987(handle, 345);
    }

    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        for (class_339 drawable : new ArrayList<>(drawables)) {
            drawable.method_25394(g, mouseX, mouseY, delta);
        }
        if (tooltip != null) {
            g.method_51438(field_22793, tooltip, mouseX, mouseY);
            tooltip = null;
        }
    }

    public void method_25420(class_332 g) {
        // Fills the screen with one translucent dark colour rather than Minecraft's blurred world
        // or dirt background.
        g.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
    }

    public void method_25393() {
    }

    public boolean method_25421() {
        return true;
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public void method_25432() {
    }

    public boolean method_25430(class_2583 style) {
        if (style == null) {
            return false;
        }
        var click = style.method_10970();
        if (click == null) {
            return false;
        }
        Object action = click.method_10845();
        String value = String.valueOf(click.method_10844());
        // Only this one click action is handled, by passing its value straight to the client;
        // every other action returns false, whereas Minecraft also runs commands, suggests text
        // and copies to the clipboard.
        if (Objects.equals(action, class_2558.class_2559.field_11749)) {
            field_22787.openLink(value);
            return true;
        }
        return false;
    }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_339 child : new ArrayList<>(children)) {
            if (child.method_25402(mouseX, mouseY, button)) {
                method_25395(child);
                if (button == 0) {
                    dragging = true;
                }
                return true;
            }
        }
        return false;
    }

    public boolean method_25406(double mouseX, double mouseY, int button) {
        dragging = false;
        for (class_339 child : new ArrayList<>(children)) {
            if (child.method_25406(mouseX, mouseY, button)) {
                return true;
            }
        }
        return false;
    }

    public boolean method_25403(double mouseX, double mouseY, int button, double dx, double dy) {
        return focused != null && dragging && button == 0 && focused.method_25403(mouseX, mouseY, button, dx, dy);
    }

    public boolean method_25401(double mouseX, double mouseY, double amount) {
        for (class_339 child : new ArrayList<>(children)) {
            if (child.method_25405(mouseX, mouseY) && child.method_25401(mouseX, mouseY, amount)) {
                return true;
            }
        }
        return false;
    }

    public void method_16014(double mouseX, double mouseY) {
        for (class_339 child : new ArrayList<>(children)) {
            child.method_16014(mouseX, mouseY);
        }
    }

    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape always closes here, unlike Minecraft, which first asks method_25421.
        if (keyCode == 256) {
            method_25419();
            return true;
        }
        if (focused != null && focused.method_25404(keyCode, scanCode, modifiers)) {
            return true;
        }
        // Only Tab moves focus here; Minecraft also moves it with the arrow keys.
        if (keyCode == 258) {
            moveFocus((modifiers & 1) != 0 ? -1 : 1);
            return true;
        }
        return false;
    }

    // Tab / shift+tab: focus the next (previous) visible, active child.
    private void moveFocus(int step) {
        List<class_339> usable = new ArrayList<>();
        for (class_339 child : children) {
            if (child.field_22764 && child.field_22763) {
                usable.add(child);
            }
        }
        if (usable.isEmpty()) {
            return;
        }
        int index = usable.indexOf(focused);
        int next = index < 0 ? (step > 0 ? 0 : usable.size() - 1) : Math.floorMod(index + step, usable.size());
        method_25395(usable.get(next));
    }

    public boolean method_16803(int keyCode, int scanCode, int modifiers) {
        return focused != null && focused.method_16803(keyCode, scanCode, modifiers);
    }

    public boolean method_25400(char chr, int modifiers) {
        return focused != null && focused.method_25400(chr, modifiers);
    }
}
