// Host stand-in: Minecraft's options screen (class_429): GUI scale and hide-HUD toggles, and Done back to the parent.
package net.minecraft;

public class class_429 extends class_437 {
    private final class_437 parent;
    private final class_315 options;

    public class_429(class_437 parent, class_315 options) {
        super(class_2561.method_43470("Options"));
        this.parent = parent;
        this.options = options;
    }

    @Override
    protected void method_25426() {
        int x = field_22789 / 2 - 100;
        class_1041 window = field_22787.method_22683();
        method_37063(class_4185.method_46430(class_2561.method_43470("GUI Scale: " + window.getScaleFactor()), b -> {
            // The GUI scale cycles through 1 to 4 and back to 1, with no automatic setting as in
            // Minecraft; the screen is then rebuilt at the window's scaled size.
            window.setScaleFactor(window.getScaleFactor() % 4 + 1);
            method_25423(field_22787, window.method_4486(), window.method_4502());
        }).method_46434(x, field_22790 / 6, 200, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Hide HUD: " + (options.field_1866 ? "ON" : "OFF")), b -> {
            options.field_1866 = !options.field_1866;
            b.method_25355(class_2561.method_43470("Hide HUD: " + (options.field_1866 ? "ON" : "OFF")));
        }).method_46434(x, field_22790 / 6 + 24, 200, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Done"), b -> method_25419())
                .method_46434(x, field_22790 / 6 + 168, 200, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        method_25420(g);
        g.method_27534(field_22793, field_22785, field_22789 / 2, 15, 0xFFFFFF);
        super.method_25394(g, mouseX, mouseY, delta);
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }
}
