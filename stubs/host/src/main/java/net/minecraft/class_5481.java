// Host stand-in: Minecraft's ordered text line (class_5481), the styled characters of one wrapped line.
package net.minecraft;

public class class_5481 {
    private final int[] codePoints;
    private final class_2583[] styles;

    public class_5481(int[] codePoints, class_2583[] styles) {
        this.codePoints = codePoints;
        this.styles = styles;
    }

    public boolean accept(CharVisitor visitor) {
        for (int i = 0; i < codePoints.length; i++) {
            if (!visitor.accept(i, styles[i], codePoints[i])) {
                return false;
            }
        }
        return true;
    }

    public interface CharVisitor {
        boolean accept(int index, class_2583 style, int codePoint);
    }
}
