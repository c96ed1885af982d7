// Host stand-in: Minecraft's world save path constants (class_5218), written from the mod's callers.
package net.minecraft;

public final class class_5218 {
    public static final class_5218 field_24188 = new class_5218(".");

    private final String relativePath;

    public class_5218(String relativePath) {
        this.relativePath = relativePath;
    }

    public String method_27423() {
        return relativePath;
    }

    @Override
    public String toString() {
        return "/" + relativePath;
    }
}
