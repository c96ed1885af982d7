// Host stand-in: Minecraft's text hover event (class_2568), written from the mod's callers.
package net.minecraft;

public class class_2568 {
    private final class_5247<?> action;
    private final Object value;

    public <T> class_2568(class_5247<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    public class_5247<?> method_10892() {
        return action;
    }

    /** The value when this event has the given action, else null. */
    @SuppressWarnings("unchecked")
    public <T> T method_10891(class_5247<T> wanted) {
        return action == wanted ? (T) value : null;
    }

    /**
     * Only show_text here; Minecraft also shows items and entities.
     */
    public static final class class_5247<T> {
        public static final class_5247<class_2561> field_24342 = new class_5247<>("show_text");

        private final String label;

        private class_5247(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
