// Host stand-in: Minecraft's structure (class_3195), written from the mod's callers: a registry element; its id and
// tags live in the structure registry.
package net.minecraft;

public class class_3195 {
}
