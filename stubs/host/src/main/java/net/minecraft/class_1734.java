// Host stand-in: Minecraft's crafting result slot (class_1734), written from the mod's callers.
package net.minecraft;

public class class_1734 {
    private class_1657 field_7868;
    private int field_7869;
    private class_8566 field_7870;
    private class_1799 result = class_8566.empty();

    public class_1734(class_1657 player, class_8566 input) {
        this.field_7868 = player;
        this.field_7870 = input;
    }

    public void setResult(class_1799 stack) {
        result = stack == null ? class_8566.empty() : stack;
    }

    public class_1799 getResult() {
        return result;
    }

    /** Splits up to amount off the result and counts it as removed; the host then calls onTake. */
    public class_1799 take(int amount) {
        int n = Math.min(amount, result.method_7947());
        if (n <= 0) {
            return class_8566.empty();
        }
        class_1799 taken = result.method_7972();
        taken.method_7939(n);
        result.method_7939(result.method_7947() - n);
        field_7869 += n;
        return taken;
    }

    /** The player took the crafted stack ("onTake"): counts the crafted stat and uses up one of each ingredient. */
    public void onTake(class_1657 player, class_1799 stack) {
        if (field_7869 > 0 && !stack.method_7960() && player instanceof class_3222 sp) {
            sp.awardStat(class_3468.field_15370.method_14956(stack.method_7909()), field_7869);
        }
        field_7869 = 0;
        // An ingredient with a remainder, such as a milk bucket, is just used up here; Minecraft
        // puts the remainder back in the grid.
        for (int i = 0; i < field_7870.size(); i++) {
            class_1799 s = field_7870.getStack(i);
            if (!s.method_7960()) {
                s.method_7939(s.method_7947() - 1);
                if (s.method_7960()) {
                    field_7870.setStack(i, class_8566.empty());
                }
            }
        }
    }
}
