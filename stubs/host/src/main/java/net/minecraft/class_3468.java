// Host stand-in: Minecraft's statistic type constants (class_3468), written from the mod's callers.
package net.minecraft;

public class class_3468 {
    /** Custom statistics, keyed by identifier (e.g. minecraft:jump). */
    public static final class_3448<class_2960> field_15419 = new class_3448<>(new class_2960("minecraft", "custom"));
    /** Items crafted, keyed by item. */
    public static final class_3448<class_1792> field_15370 = new class_3448<>(new class_2960("minecraft", "crafted"));
}
