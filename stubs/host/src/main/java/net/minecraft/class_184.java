// Host stand-in: Minecraft's criterion conditions (class_184), written from the mod's callers.
package net.minecraft;

public interface class_184 {
}
