// Host stand-in: Minecraft's block hit result (class_3965), written from the mod's callers.
package net.minecraft;

public class class_3965 extends class_239 {
    /**
     * No hit side, unlike Minecraft's.
     */
    private final class_2338 blockPos;
    private final boolean missed;

    public class_3965(class_243 pos, class_2338 blockPos, boolean missed) {
        super(pos);
        this.blockPos = blockPos;
        this.missed = missed;
    }

    public class_2338 method_17777() {
        return blockPos;
    }

    @Override
    public class_239.class_240 method_17783() {
        return missed ? class_239.class_240.field_1333 : class_239.class_240.field_1332;
    }
}
