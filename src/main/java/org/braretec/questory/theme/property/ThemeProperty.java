package org.braretec.questory.theme.property;

import org.braretec.questory.quest.Quest;
import org.braretec.questory.theme.QuestTheme;

/**
 * A typed, named theme property. The name is the key written in theme files; the value is read
 * from the active theme ({@link QuestTheme#instance}): per-quest selectors first, then the theme
 * defaults, then the built-in default given here.
 */
public abstract class ThemeProperty<T> {
    private final String name;
    private final T defaultValue;

    protected ThemeProperty(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    /**
     * Parses a raw theme-file value. Returns null when the text is not a valid value, and the
     * theme then falls back to the next source.
     */
    public abstract T parse(String string);

    /**
     * The value from the theme defaults, or the built-in default while no theme is loaded.
     */
    public T get() {
        QuestTheme theme = QuestTheme.instance;
        return theme == null ? defaultValue : theme.get(this);
    }

    /**
     * The value for one quest: the first matching selector block wins, then the theme defaults.
     */
    public T get(Quest quest) {
        QuestTheme theme = QuestTheme.instance;
        return theme == null ? defaultValue : theme.get(this, quest);
    }
}
