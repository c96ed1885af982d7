/*
 * Immutable record of a detected modpack; id, name and version have getters, while source appears
 * only in toString.
 */
package org.braretec.questory.modpack;

/**
 * Which modpack the client runs, as found by ModpackDetector.
 */
public class ModpackInfo {
    private final String id;
    private final String name;
    private final String version;
    private final String source;

    public ModpackInfo(String id, String name, String version, String source) {
        this.id = id;
        this.name = name;
        this.version = version;
        this.source = source;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        // Example: name Pack, id pack, version 1.0 and source local give "Pack (pack v1.0,
        // local)"; null parts print as null.
        return name + " (" + id + " v" + version + ", " + source + ")";
    }
}
