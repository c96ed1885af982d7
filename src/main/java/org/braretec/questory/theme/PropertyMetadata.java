/*
 * Holds one theme property's descriptive data in final fields set by the constructor and exposed
 * through getters. PropertyDescriptions builds these both for its registry and for fallbacks. The
 * two has-methods turn null or empty values into false.
 */
package org.braretec.questory.theme;

/**
 * Metadata for a single theme property.
 * Contains display information, descriptions, and related properties.
 */
public class PropertyMetadata {
    private final String key;
    private final String displayName;
    private final String description;
    private final String category;
    private final String subcategory;
    private final Object defaultValue;
    private final String icon; // Emoji or Unicode symbol
    private final String[] relatedProperties;

    public PropertyMetadata(String key, String displayName, String description,
                           String category, String subcategory, Object defaultValue,
                           String icon, String... relatedProperties) {
        this.key = key;
        this.displayName = displayName;
        this.description = description;
        this.category = category;
        this.subcategory = subcategory;
        this.defaultValue = defaultValue;
        this.icon = icon;
        // The varargs array is kept as passed, without copying. When no extras are given it is a
        // zero-length array, not null.
        this.relatedProperties = relatedProperties;
    }

    public String getKey() {
        return key;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public String getIcon() {
        return icon;
    }

    public String[] getRelatedProperties() {
        // Returns the stored array itself, so a caller writing into it changes this metadata for
        // everyone holding it.
        return relatedProperties;
    }

    public boolean hasSubcategory() {
        return subcategory != null && !subcategory.isEmpty();
    }

    public boolean hasRelatedProperties() {
        return relatedProperties != null && relatedProperties.length > 0;
    }
}
