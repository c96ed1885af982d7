// Host stand-in: Minecraft's biome (class_1959), written from the mod's callers: a registry element; its id and tags
// live in the biome registry.
package net.minecraft;

/**
 * Empty here, whereas Minecraft's biome carries climate and effect settings.
 */
public class class_1959 {
}
