// Host stand-in: Minecraft's crafting grid inventory (class_8566), written from the mod's callers.
package net.minecraft;

public class class_8566 {
    private final class_1799[] stacks;

    public class_8566(int width, int height) {
        stacks = new class_1799[width * height];
        for (int i = 0; i < stacks.length; i++) {
            // Slots start as fresh zero-count stacks, not Minecraft's shared ItemStack.EMPTY.
            stacks[i] = empty();
        }
    }

    public int size() {
        return stacks.length;
    }

    public class_1799 getStack(int slot) {
        return stacks[slot];
    }

    public void setStack(int slot, class_1799 stack) {
        stacks[slot] = stack == null ? empty() : stack;
    }

    static class_1799 empty() {
        return new class_1799(class_1802.field_8162, 0);
    }
}
