// Host stand-in: Minecraft's block (class_2248), written from the mod's callers.
// Block instances are keyed by id in the block registry (class_7923.field_41175).
package net.minecraft;

public class class_2248 {
    // The empty block; the block registry should hold it as minecraft:air.
    public static final class_2248 AIR = new class_2248();

    private final State defaultState = new State(this);

    public class_2248() {
    }

    public State method_9564() {
        return defaultState;
    }

    public boolean isAir() {
        // Only AIR counts here; Minecraft also counts cave and void air.
        return this == AIR;
    }

    // The block state found at a position in a world.
    public static final class State {
        private final class_2248 block;

        State(class_2248 block) {
            this.block = block;
        }

        public class_2248 method_26204() {
            return block;
        }

        public boolean method_26215() {
            return block.isAir();
        }
    }
}
