// Host stand-in: Minecraft's NBT list tag (class_2499), written from the mod's callers.
package net.minecraft;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class class_2499 extends class_2520 implements Iterable<class_2520> {
    private final List<class_2520> items = new ArrayList<>();

    public class_2499() {
    }

    @Override
    public byte getType() {
        return LIST;
    }

    // Type of the elements (END while empty).
    public byte getElementType() {
        return items.isEmpty() ? END : items.get(0).getType();
    }

    public void add(class_2520 element) {
        items.add(element);
    }

    public class_2520 get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public Iterator<class_2520> iterator() {
        return items.iterator();
    }

    @Override
    public class_2499 copy() {
        class_2499 copy = new class_2499();
        for (class_2520 e : items) {
            copy.add(e.copy());
        }
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2499 l && l.items.equals(items);
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) {
            sb.append(i > 0 ? "," : "").append(items.get(i));
        }
        return sb.append(']').toString();
    }
}
