// Host stand-in: Minecraft's text click event (class_2558), written from the mod's callers.
package net.minecraft;

public class class_2558 {
    private final class_2559 action;
    private final String value;

    public class_2558(class_2559 action, String value) {
        this.action = action;
        this.value = value;
    }

    public class_2559 method_10845() {
        return action;
    }

    public String method_10844() {
        return value;
    }

    public enum class_2559 {
        /**
         * Only open_url exists here; the game has more click actions.
         */
        field_11749("open_url");

        private final String label;

        class_2559(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
