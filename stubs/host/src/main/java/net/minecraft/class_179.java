// Host stand-in: Minecraft's advancement criterion trigger (class_179) and its listener, written from the mod's callers.
package net.minecraft;

import com.google.gson.JsonObject;

public interface class_179<T extends class_184> {
    T method_795(JsonObject conditions, class_5257 context);

    void method_792(class_2985 tracker, class_180<T> listener);

    void method_793(class_2985 tracker, class_180<T> listener);

    /** A criterion of an advancement waiting for its trigger; awards the criterion when granted. */
    class class_180<T extends class_184> {
        private final T conditions;
        private final class_161 advancement;
        private final String id;

        public class_180(T conditions, class_161 advancement, String id) {
            this.conditions = conditions;
            this.advancement = advancement;
            this.id = id;
        }

        public T method_797() {
            return conditions;
        }

        public void method_796(class_2985 tracker) {
            if (advancement != null) {
                tracker.method_12878(advancement, id);
            }
        }
    }
}
