// Host stand-in: Minecraft's vertex consumer provider (class_4597) and its immediate form, written from the mod's callers.
package net.minecraft;

public interface class_4597 {
    class class_4598 implements class_4597 {
        public void method_22993() {
        }
    }
}
