// Host stand-in: Minecraft's crafting recipe (class_3955), written from the mod's callers: a shapeless recipe, its
// ingredients one item per grid slot.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3955 {
    private final class_2960 id;
    private final List<class_1792> ingredients;
    private final class_1799 result;

    public class_3955(class_2960 id, List<class_1792> ingredients, class_1799 result) {
        this.id = id;
        this.ingredients = List.copyOf(ingredients);
        this.result = result;
    }

    public class_2960 getId() {
        return id;
    }

    public List<class_1792> getIngredients() {
        return ingredients;
    }

    /** True when the grid's non-empty slots hold exactly the ingredients, in any order. */
    public boolean method_8115(class_8566 inventory, class_1937 world) {
        List<class_1792> left = new ArrayList<>(ingredients);
        for (int i = 0; i < inventory.size(); i++) {
            class_1799 s = inventory.getStack(i);
            if (!s.method_7960() && !left.remove(s.method_7909())) {
                return false;
            }
        }
        return left.isEmpty();
    }

    /** The crafted result for this grid (a fresh copy). */
    public class_1799 method_8116(class_8566 inventory, Object registryManager) {
        return result.method_7972();
    }
}
