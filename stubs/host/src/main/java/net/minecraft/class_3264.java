// Host stand-in: Minecraft's resource type (class_3264): which top directory a resource manager reads.
package net.minecraft;

public enum class_3264 {
    /**
     * Only the assets type exists here; Minecraft also has one for the data directory.
     */
    field_14188("assets");

    private final String directory;

    class_3264(String directory) {
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }
}
