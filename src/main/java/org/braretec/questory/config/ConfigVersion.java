/*
 * Orders config versions numerically part by part, so 1.10.0 sorts after 1.9.0, and parses version
 * strings leniently without throwing. fromString builds new objects rather than reusing the
 * constants, so compare versions with equals or compareTo rather than ==.
 */
package org.braretec.questory.config;

/**
 * Version stamp of the config file ("major.minor.patch"), used to order migrations.
 */
public final class ConfigVersion implements Comparable<ConfigVersion> {
    public static final ConfigVersion V1_0_0 = new ConfigVersion(1, 0, 0);
    public static final ConfigVersion V1_1_0 = new ConfigVersion(1, 1, 0);
    public static final ConfigVersion V1_2_0 = new ConfigVersion(1, 2, 0);
    public static final ConfigVersion CURRENT = V1_2_0;

    private final int major;
    private final int minor;
    private final int patch;

    private ConfigVersion(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    /**
     * Parses "major.minor.patch"; missing parts count as 0, and text that is not a version counts as 1.0.0.
     */
    public static ConfigVersion fromString(String s) {
        if (s == null) {
            return V1_0_0;
        }
        // Splitting drops trailing empty parts: "1.2." reads as 1.2.0, and parts past the third
        // are ignored.
        String[] parts = s.trim().split("\\.");
        int[] numbers = new int[3];
        try {
            for (int i = 0; i < Math.min(3, parts.length); i++) {
                // An empty string fails here and yields 1.0.0, as does "1.x".
                numbers[i] = Integer.parseInt(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            return V1_0_0;
        }
        return new ConfigVersion(numbers[0], numbers[1], numbers[2]);
    }

    public boolean isOlderThan(ConfigVersion other) {
        return compareTo(other) < 0;
    }

    public boolean isNewerThan(ConfigVersion other) {
        return compareTo(other) > 0;
    }

    @Override
    public int compareTo(ConfigVersion other) {
        if (major != other.major) return Integer.compare(major, other.major);
        if (minor != other.minor) return Integer.compare(minor, other.minor);
        return Integer.compare(patch, other.patch);
    }

    @Override
    public boolean equals(Object o) {
        // Equality follows compareTo, and hashCode uses the same three numbers, so equal versions
        // hash alike.
        return o instanceof ConfigVersion v && compareTo(v) == 0;
    }

    @Override
    public int hashCode() {
        return (major * 31 + minor) * 31 + patch;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }
}
