// Optional-mod stand-in: FTB Teams' typed team property key, written from the mod's callers.
package dev.ftb.mods.ftbteams.api.property;

public final class TeamProperty<T> {
    private final String id;
    private final T defaultValue;

    public TeamProperty(String id, T defaultValue) {
        this.id = id;
        this.defaultValue = defaultValue;
    }

    public String getId() {
        return id;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    @Override
    public String toString() {
        return id;
    }
}
