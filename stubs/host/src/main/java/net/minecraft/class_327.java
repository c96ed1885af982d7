// Host stand-in: Minecraft's font / text renderer (class_327), written from the mod's callers.
// Every visible character advances a fixed CHAR_WIDTH; legacy formatting codes (section sign + char) take no space.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    public static final int CHAR_WIDTH = 6;
    public final int field_2000 = 9;

    /**
     * The advance ignores style in this stub, so bold text is no wider, while Minecraft's renderer
     * widens each bold glyph.
     */
    private static int advance(int codePoint) {
        return codePoint == '\n' ? 0 : CHAR_WIDTH;
    }

    public int method_1727(String text) {
        if (text == null) {
            return 0;
        }
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7') {
                i++;
                continue;
            }
            if (Character.isHighSurrogate(c) && i + 1 < text.length()) {
                i++;
            }
            width += advance(c);
        }
        return width;
    }

    public int method_27525(class_2561 text) {
        return method_1727(text.getString());
    }

    public int method_30880(class_5481 line) {
        int[] width = {0};
        line.accept((index, style, codePoint) -> {
            width[0] += advance(codePoint);
            return true;
        });
        return width[0];
    }

    // Longest prefix of text that fits in maxWidth.
    public String method_27523(String text, int maxWidth) {
        return method_27524(text, maxWidth, false);
    }

    // Longest prefix (or suffix, when backwards) of text that fits in maxWidth.
    public String method_27524(String text, int maxWidth, boolean backwards) {
        if (text == null) {
            return "";
        }
        int width = 0;
        if (!backwards) {
            int i = 0;
            while (i < text.length()) {
                int step = text.charAt(i) == '\u00a7' ? Math.min(2, text.length() - i) : Character.charCount(text.codePointAt(i));
                int w = method_1727(text.substring(i, i + step));
                if (width + w > maxWidth) {
                    break;
                }
                width += w;
                i += step;
            }
            return text.substring(0, i);
        }
        int i = text.length();
        while (i > 0) {
            int start = i - Character.charCount(text.codePointBefore(i));
            if (start > 0 && text.charAt(start - 1) == '\u00a7') {
                start--;
            }
            int w = method_1727(text.substring(start, i));
            if (width + w > maxWidth) {
                break;
            }
            width += w;
            i = start;
        }
        return text.substring(i);
    }

    public class_2561 method_1714(class_2561 text, int maxWidth) {
        // Flattens the input to one plain literal, so its styles are lost, while Minecraft's
        // renderer keeps the style of each part in the trimmed result.
        return class_2561.method_43470(method_27523(text.getString(), maxWidth));
    }

    // Word-wraps the text to lines no wider than maxWidth; '\n' always breaks, over-long words are split.
    public List<class_5481> method_1728(class_2561 text, int maxWidth) {
        List<Integer> cps = new ArrayList<>();
        List<class_2583> styles = new ArrayList<>();
        text.visitParts((style, part) -> flatten(part, style, cps, styles));
        List<class_5481> lines = new ArrayList<>();
        if (cps.isEmpty()) {
            return lines;
        }
        int lineStart = 0;
        int lineWidth = 0;
        int lastSpace = -1;
        int i = 0;
        while (i < cps.size()) {
            int cp = cps.get(i);
            if (cp == '\n') {
                lines.add(line(cps, styles, lineStart, i));
                i++;
                lineStart = i;
                lineWidth = 0;
                lastSpace = -1;
                continue;
            }
            int w = advance(cp);
            if (lineWidth + w > maxWidth && i > lineStart) {
                if (lastSpace > lineStart) {
                    lines.add(line(cps, styles, lineStart, lastSpace));
                    i = lastSpace + 1;
                } else {
                    lines.add(line(cps, styles, lineStart, i));
                }
                lineStart = i;
                lineWidth = 0;
                lastSpace = -1;
                continue;
            }
            if (cp == ' ') {
                lastSpace = i;
            }
            lineWidth += w;
            i++;
        }
        lines.add(line(cps, styles, lineStart, cps.size()));
        return lines;
    }

    private static class_5481 line(List<Integer> cps, List<class_2583> styles, int from, int to) {
        int[] points = new int[to - from];
        class_2583[] lineStyles = new class_2583[to - from];
        for (int i = from; i < to; i++) {
            points[i - from] = cps.get(i);
            lineStyles[i - from] = styles.get(i);
        }
        return new class_5481(points, lineStyles);
    }

    // Appends the part's code points; legacy formatting codes change the style instead of being kept.
    private static void flatten(String part, class_2583 base, List<Integer> cps, List<class_2583> styles) {
        class_2583 style = base;
        for (int i = 0; i < part.length(); ) {
            int cp = part.codePointAt(i);
            i += Character.charCount(cp);
            if (cp == '\u00a7' && i < part.length()) {
                style = applyCode(base, style, Character.toLowerCase(part.charAt(i)));
                i++;
                continue;
            }
            cps.add(cp);
            styles.add(style);
        }
    }

    private static class_2583 applyCode(class_2583 base, class_2583 current, char code) {
        switch (code) {
            case 'r':
                return base;
            case 'o':
                return current.method_10978(true);
            case 'n':
                return current.method_30938(true);
            case 'm':
                return current.method_36140(true);
            case 'k':
                return current.method_36141(true);
            default:
                for (class_124 f : class_124.values()) {
                    if (f.toString().charAt(1) == code) {
                        return f.method_532() != null ? base.method_27706(f) : current.method_27706(f);
                    }
                }
                return current;
        }
    }
}
