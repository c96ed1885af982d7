// Optional-mod stand-in: FTB Library's colour value (Color4I), found by the mod through reflection (rgb(r, g, b)).
package dev.ftb.mods.ftblibrary.icon;

public final class Color4I {
    private final int red;
    private final int green;
    private final int blue;

    private Color4I(int red, int green, int blue) {
        this.red = red & 0xFF;
        this.green = green & 0xFF;
        this.blue = blue & 0xFF;
    }

    public static Color4I rgb(int red, int green, int blue) {
        return new Color4I(red, green, blue);
    }

    @Override
    public String toString() {
        return String.format("#%02X%02X%02X", red, green, blue);
    }
}
