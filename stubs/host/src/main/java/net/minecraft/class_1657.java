// Host stand-in: Minecraft's player entity (class_1657), written from the mod's callers.
// Holds the profile, inventory and experience; messages and the experience bar sent to a player are printed.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();
    public int field_7520;
    public int field_7495;
    public float field_7510;
    private int pointsInLevel;

    public class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.field_6097, world);
        this.profile = profile;
        this.uuid = profile.getId();
    }

    public GameProfile method_7334() {
        return profile;
    }

    public Inventory method_31548() {
        return inventory;
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(profile.getName());
    }

    @Override
    public class_1799 method_6118(class_1304 slot) {
        return inventory.slotList(slot).get(inventory.slotIndex(slot));
    }

    @Override
    public void method_5673(class_1304 slot, class_1799 stack) {
        inventory.slotList(slot).set(inventory.slotIndex(slot), stack);
    }

    // The mixin target (Mojang name "tick"): the server calls it on every player each tick.
    @Override
    public void tick() {
        super.tick();
    }

    public void method_43496(class_2561 message) {
        System.out.println("[" + profile.getName() + "] " + message.getString());
    }

    public void method_7353(class_2561 message, boolean actionBar) {
        System.out.println("[" + profile.getName() + "] " + (actionBar ? "(action bar) " : "") + message.getString());
    }

    // Experience points needed to go from the current level to the next.
    public int method_7349() {
        if (field_7520 >= 30) {
            return 112 + (field_7520 - 30) * 9;
        }
        return field_7520 >= 15 ? 37 + (field_7520 - 15) * 5 : 7 + field_7520 * 2;
    }

    public void method_7255(int points) {
        field_7495 = Math.max(0, field_7495 + points);
        pointsInLevel += points;
        while (pointsInLevel >= method_7349()) {
            pointsInLevel -= method_7349();
            field_7520++;
        }
        while (pointsInLevel < 0 && field_7520 > 0) {
            field_7520--;
            pointsInLevel += method_7349();
        }
        pointsInLevel = Math.max(0, pointsInLevel);
        field_7510 = pointsInLevel / (float) method_7349();
        printExperience();
    }

    /**
     * Unlike Minecraft, which zeroes the total points when the level would drop below zero, the
     * total is kept here.
     */
    public void method_7316(int levels) {
        field_7520 = Math.max(0, field_7520 + levels);
        if (field_7520 == 0) {
            pointsInLevel = 0;
        }
        pointsInLevel = Math.min(pointsInLevel, method_7349() - 1);
        field_7510 = pointsInLevel / (float) method_7349();
        printExperience();
    }

    // The experience bar the player is sent.
    private void printExperience() {
        System.out.println("[" + profile.getName() + "] (xp) level " + field_7520 + ", " + field_7495 + " points in total");
    }

    // Drops the stack as an item entity in front of the player.
    public class_1542 method_7328(class_1799 stack, boolean throwRandomly) {
        if (stack.method_7960()) {
            return null;
        }
        class_1542 item = new class_1542(world, method_23317(), method_23318() + method_5751() - 0.3, method_23321(), stack);
        world.addEntity(item);
        return item;
    }

    // The player's 36 main slots, 4 armor slots (feet first) and offhand slot.
    public static class Inventory {
        public static final int MAX_STACK = 64;
        public final List<class_1799> field_7547 = emptyList(36);
        public final List<class_1799> field_7548 = emptyList(4);
        public final List<class_1799> field_7544 = emptyList(1);
        public int field_7545;

        private static List<class_1799> emptyList(int size) {
            class_1799[] stacks = new class_1799[size];
            for (int i = 0; i < size; i++) {
                stacks[i] = new class_1799(class_1802.field_8162);
            }
            return Arrays.asList(stacks);
        }

        List<class_1799> slotList(class_1304 slot) {
            if (slot == class_1304.field_6171) {
                return field_7544;
            }
            return slot.isArmor() ? field_7548 : field_7547;
        }

        int slotIndex(class_1304 slot) {
            if (slot == class_1304.field_6171) {
                return 0;
            }
            return slot.isArmor() ? slot.armorIndex() : field_7545;
        }

        // Moves as much of the stack as fits into the main slots (the stack's count drops by
        // what was moved); true when all of it fit.
        public boolean method_7394(class_1799 stack) {
            // Every item stacks to 64 here; Minecraft uses each item's own max count and tops up
            // the selected and offhand stacks first.
            if (stack.method_7960()) {
                return false;
            }
            for (class_1799 slot : field_7547) {
                if (stack.method_7947() <= 0) {
                    break;
                }
                if (!slot.method_7960() && slot.method_7909() == stack.method_7909()
                    && Objects.equals(slot.method_7969(), stack.method_7969()) && slot.method_7947() < MAX_STACK) {
                    int moved = Math.min(MAX_STACK - slot.method_7947(), stack.method_7947());
                    slot.method_7939(slot.method_7947() + moved);
                    stack.method_7939(stack.method_7947() - moved);
                }
            }
            for (int i = 0; i < field_7547.size() && stack.method_7947() > 0; i++) {
                if (field_7547.get(i).method_7960()) {
                    int moved = Math.min(MAX_STACK, stack.method_7947());
                    class_1799 placed = stack.method_7972();
                    placed.method_7939(moved);
                    field_7547.set(i, placed);
                    stack.method_7939(stack.method_7947() - moved);
                }
            }
            return stack.method_7947() <= 0;
        }
    }
}
