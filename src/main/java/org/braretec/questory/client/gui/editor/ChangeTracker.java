package org.braretec.questory.client.gui.editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tracks changes to entity fields for modification detection.
 * 
 * Enables visual indicators showing which fields have been modified
 * since the entity was last committed.
 */
public class ChangeTracker {
    
    /**
     * Map of field names to their original values (at time of load).
     */
    private final Map<String, Object> originalValues;
    
    /**
     * Map of field names to their current values (as edited).
     */
    private final Map<String, Object> currentValues;
    
    /**
     * Set of field names that have been modified.
     */
    private final Set<String> modifiedFields;
    
    
    /**
     * Creates a change tracker with empty state.
     */
    public ChangeTracker() {
        this.originalValues = new HashMap<>();
        this.currentValues = new HashMap<>();
        this.modifiedFields = new HashSet<>();
    }
    
    
    /**
     * Tracks a field with its original value.
     * 
     * @param field Field name
     * @param value Original value at load time
     */
    public void track(String field, Object value) {
        if (field == null) {
            return;
        }
        
        // Original and current each get their own copy, so editing one collection never changes
        // the other or the caller's object.
        originalValues.put(field, cloneValue(value));
        currentValues.put(field, cloneValue(value));
    }
    
    
    /**
     * Updates the current value of a tracked field.
     * Automatically detects if the field has been modified.
     * 
     * @param field Field name
     * @param newValue New value being edited
     */
    public void updateCurrent(String field, Object newValue) {
        if (field == null) {
            return;
        }
        
        // Copying before the comparison means later changes to the caller's list do not leak into
        // the stored current value.
        Object clonedValue = cloneValue(newValue);
        currentValues.put(field, clonedValue);
        
        // Check if value changed from original
        Object original = originalValues.get(field);
        // Setting a field back to its original value clears its modified mark; a field never
        // tracked has a null original, so any non-null value marks it modified.
        if (!valuesEqual(original, clonedValue)) {
            modifiedFields.add(field);
        } else {
            modifiedFields.remove(field);
        }
    }
    
    
    /**
     * Checks if a field has been modified.
     * 
     * @param field Field name
     * @return true if field value differs from original
     */
    public boolean isFieldModified(String field) {
        return modifiedFields.contains(field);
    }
    
    
    /**
     * Gets all modified field names.
     * 
     * @return Unmodifiable set of modified field names
     */
    public Set<String> getModifiedFields() {
        // This is a read-only view, not a copy; it changes as fields are edited or committed.
        return Collections.unmodifiableSet(modifiedFields);
    }
    
    
    /**
     * Gets all modified field values (field name -> current value).
     * 
     * @return Map of modified fields and their current values
     */
    public Map<String, Object> getChangedValues() {
        Map<String, Object> changed = new HashMap<>();
        // Only fields that differ from their originals are returned; unchanged tracked fields are
        // left out.
        for (String field : modifiedFields) {
            changed.put(field, currentValues.get(field));
        }
        return changed;
    }
    
    
    /**
     * Gets the original value of a field (from load time).
     * 
     * @param field Field name
     * @return Original value, or null if not tracked
     */
    public Object getOriginalValue(String field) {
        return originalValues.get(field);
    }
    
    
    /**
     * Gets the current value of a field (possibly edited).
     * 
     * @param field Field name
     * @return Current value, or null if not tracked
     */
    public Object getCurrentValue(String field) {
        return currentValues.get(field);
    }
    
    
    /**
     * Resets all tracking state.
     * Clears all original/current values and modified markers.
     */
    public void reset() {
        originalValues.clear();
        currentValues.clear();
        modifiedFields.clear();
    }
    
    
    /**
     * Commits all current changes as the new baseline.
     * After this, all fields are marked as unmodified.
     */
    public void commitChanges() {
        // Update original values to match current
        originalValues.clear();
        for (Map.Entry<String, Object> entry : currentValues.entrySet()) {
            // Originals get fresh copies so they stay separate from the current values.
            originalValues.put(entry.getKey(), cloneValue(entry.getValue()));
        }
        
        // Clear all modified markers
        modifiedFields.clear();
    }
    
    
    /**
     * Reverts all changes to match original values.
     */
    public void revertChanges() {
        currentValues.clear();
        for (Map.Entry<String, Object> entry : originalValues.entrySet()) {
            currentValues.put(entry.getKey(), cloneValue(entry.getValue()));
        }
        modifiedFields.clear();
    }
    
    
    /**
     * Checks if any fields have been modified.
     * 
     * @return true if any field differs from its original value
     */
    public boolean hasChanges() {
        return !modifiedFields.isEmpty();
    }
    
    
    /**
     * Gets count of modified fields.
     * 
     * @return Number of fields with changed values
     */
    public int getChangeCount() {
        return modifiedFields.size();
    }
    
    // === Private Helpers ===
    
    /**
     * Creates a shallow defensive copy of a value for storage.
     * Lists, sets and maps are copied; other values are stored as-is.
     */
    private Object cloneValue(Object value) {
        if (value == null) {
            return null;
        }
        
        // Immutable types can be stored directly
        if (value instanceof String || value instanceof Number || 
            value instanceof Boolean || value instanceof Character) {
            return value;
        }
        
        // Mutable collections need defensive copies
        if (value instanceof List) {
            return new ArrayList<>((List<?>) value);
        }
        if (value instanceof Set) {
            return new HashSet<>((Set<?>) value);
        }
        if (value instanceof Map) {
            return new HashMap<>((Map<?, ?>) value);
        }
        
        // For other types, store reference
        return value;
    }
    
    
    /**
     * Compares two values for equality.
     * Handles null values and common type comparisons.
     */
    private boolean valuesEqual(Object a, Object b) {
        // After the null checks, a.equals(b) already covers equal lists, sets and maps, so the
        // collection branches below repeat that result; unequal values fall through to false.
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        
        // Standard equals comparison
        if (a.equals(b)) {
            return true;
        }
        
        // Collection comparisons
        if (a instanceof List && b instanceof List) {
            List<?> listA = (List<?>) a;
            List<?> listB = (List<?>) b;
            return listA.equals(listB);
        }
        if (a instanceof Set && b instanceof Set) {
            Set<?> setA = (Set<?>) a;
            Set<?> setB = (Set<?>) b;
            return setA.equals(setB);
        }
        if (a instanceof Map && b instanceof Map) {
            Map<?, ?> mapA = (Map<?, ?>) a;
            Map<?, ?> mapB = (Map<?, ?>) b;
            return mapA.equals(mapB);
        }
        
        return false;
    }
}
