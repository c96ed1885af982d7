// Host stand-in: Minecraft's text input field widget (class_342), written from the mod's callers.
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Edits one line of text with a cursor and a selection end. Each edit goes through write, which
 * trims to the room left, tests the predicate on the whole result and then calls the listener.
 * Rendering moves firstVisible so the cursor stays in view.
 */
public class class_342 extends class_339 {
    private final class_327 font;
    private String text = "";
    private int maxLength = 32;
    private int cursor;
    private int selectionEnd;
    private int firstVisible;
    private boolean editable = true;
    private boolean drawsBackground = true;
    private int editableColor = 0xE0E0E0;
    private class_2561 placeholder;
    private Consumer<String> changedListener;
    private Predicate<String> textPredicate = s -> true;

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void method_1852(String newText) {
        if (newText == null || !textPredicate.test(newText)) {
            return;
        }
        text = newText.length() > maxLength ? newText.substring(0, maxLength) : newText;
        cursor = text.length();
        selectionEnd = cursor;
        onChanged();
    }

    public String method_1882() {
        return text;
    }

    public void method_1863(Consumer<String> listener) {
        this.changedListener = listener;
    }

    public void method_1890(Predicate<String> predicate) {
        this.textPredicate = predicate;
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
            cursor = Math.min(cursor, maxLength);
            selectionEnd = Math.min(selectionEnd, maxLength);
            onChanged();
        }
    }

    public void method_1888(boolean editable) {
        this.editable = editable;
    }

    public void method_1862(boolean visible) {
        this.field_22764 = visible;
    }

    public void method_1858(boolean drawsBackground) {
        this.drawsBackground = drawsBackground;
    }

    public void method_1868(int color) {
        this.editableColor = color;
    }

    private void onChanged() {
        if (changedListener != null) {
            changedListener.accept(text);
        }
    }

    private String selectedText() {
        return text.substring(Math.min(cursor, selectionEnd), Math.max(cursor, selectionEnd));
    }

    // Replaces the selection (or inserts at the cursor) when the result passes the length limit and predicate.
    private void write(String insert) {
        int start = Math.min(cursor, selectionEnd);
        int end = Math.max(cursor, selectionEnd);
        int room = maxLength - text.length() + (end - start);
        if (insert.length() > room) {
            insert = insert.substring(0, Math.max(0, room));
        }
        String result = text.substring(0, start) + insert + text.substring(end);
        if (!textPredicate.test(result)) {
            return;
        }
        text = result;
        cursor = start + insert.length();
        selectionEnd = cursor;
        onChanged();
    }

    private void erase(int offset) {
        if (cursor != selectionEnd) {
            write("");
            return;
        }
        int target = Math.max(0, Math.min(text.length(), cursor + offset));
        if (target == cursor) {
            return;
        }
        selectionEnd = target;
        write("");
    }

    private void moveCursor(int pos, boolean extendSelection) {
        cursor = Math.max(0, Math.min(text.length(), pos));
        if (!extendSelection) {
            selectionEnd = cursor;
        }
    }

    private static boolean isAllowed(char chr) {
        return chr != '\u00a7' && chr >= ' ' && chr != 127;
    }

    private boolean acceptsInput() {
        return field_22764 && method_25370() && editable;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!acceptsInput() || !isAllowed(chr)) {
            return false;
        }
        write(Character.toString(chr));
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!field_22764 || !method_25370()) {
            return false;
        }
        boolean ctrl = (modifiers & 2) != 0 || class_437.method_25443();
        boolean shift = (modifiers & 1) != 0;
        class_310 client = class_310.method_1551();
        // With the control modifier only four key codes get special handling, and the rest behave
        // as without it. So nothing moves or erases a word at a time as in Minecraft.
        if (ctrl) {
            switch (keyCode) {
                case 65 -> {
                    cursor = text.length();
                    selectionEnd = 0;
                    return true;
                }
                case 67 -> {
                    client.field_1774.method_1455(selectedText());
                    return true;
                }
                case 86 -> {
                    if (editable) {
                        write(client.field_1774.method_1460());
                    }
                    return true;
                }
                case 88 -> {
                    client.field_1774.method_1455(selectedText());
                    if (editable) {
                        write("");
                    }
                    return true;
                }
                default -> {
                }
            }
        }
        switch (keyCode) {
            case 259 -> {
                if (editable) {
                    erase(-1);
                }
                return true;
            }
            case 261 -> {
                if (editable) {
                    erase(1);
                }
                return true;
            }
            case 263 -> {
                moveCursor(cursor - 1, shift);
                return true;
            }
            case 262 -> {
                moveCursor(cursor + 1, shift);
                return true;
            }
            case 268 -> {
                moveCursor(0, shift);
                return true;
            }
            case 269 -> {
                moveCursor(text.length(), shift);
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!field_22764) {
            return false;
        }
        boolean inside = mouseX >= method_46426() && mouseX < method_46426() + method_25368()
                && mouseY >= method_46427() && mouseY < method_46427() + method_25364();
        method_25365(inside);
        if (inside && button == 0) {
            int rel = (int) mouseX - method_46426() - (drawsBackground ? 4 : 0);
            firstVisible = Math.min(firstVisible, text.length());
            String shown = font.method_27523(text.substring(firstVisible), innerWidth());
            moveCursor(font.method_27523(shown, rel).length() + firstVisible, false);
            return true;
        }
        return false;
    }

    private int innerWidth() {
        return drawsBackground ? method_25368() - 8 : method_25368();
    }

    @Override
    protected void renderWidget(class_332 g, int mouseX, int mouseY, float delta) {
        int x = method_46426();
        int y = method_46427();
        if (drawsBackground) {
            g.method_25294(x - 1, y - 1, x + method_25368() + 1, y + method_25364() + 1, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
            g.method_25294(x, y, x + method_25368(), y + method_25364(), 0xFF000000);
        }
        int textX = drawsBackground ? x + 4 : x;
        int textY = drawsBackground ? y + (method_25364() - 8) / 2 : y;
        // Keep the cursor inside the visible part of the text.
        firstVisible = Math.min(firstVisible, Math.min(cursor, text.length()));
        while (firstVisible < cursor && font.method_1727(text.substring(firstVisible, cursor)) > innerWidth()) {
            firstVisible++;
        }
        String shown = font.method_27523(text.substring(firstVisible), innerWidth());
        int color = editable ? editableColor : 0x707070;
        if (!shown.isEmpty()) {
            g.method_25303(font, shown, textX, textY, color);
        } else if (placeholder != null && !method_25370()) {
            g.method_27535(font, placeholder, textX, textY, 0x707070);
        }
        // The cursor is always a steady bar, while Minecraft blinks it and draws an underscore at
        // the end of the text. No selection highlight is drawn either.
        if (method_25370() && editable) {
            int cursorX = textX + font.method_1727(text.substring(firstVisible, Math.max(firstVisible, cursor)));
            g.method_25294(cursorX, textY - 1, cursorX + 1, textY + 9, 0xFFD0D0D0);
        }
    }
}
