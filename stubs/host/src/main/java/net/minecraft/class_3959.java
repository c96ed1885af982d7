// Host stand-in: Minecraft's raycast context (class_3959) with its option constants, written from the mod's callers.
package net.minecraft;

import java.util.function.Predicate;

public class class_3959 {
    private final class_243 start;
    private final class_243 end;
    /**
     * Stored but never read: trace ignores this and fluidHandling and treats each block the
     * predicate accepts as a full cube, unlike Minecraft, where these options pick the block shape
     * that is tested and whether fluids count.
     */
    private final class_3960 shapeType;
    private final class_242 fluidHandling;
    private final class_1297 entity;

    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_1297 entity) {
        this.start = start;
        this.end = end;
        this.shapeType = shapeType;
        this.fluidHandling = fluidHandling;
        this.entity = entity;
    }

    public class_243 getStart() {
        return start;
    }

    public class_243 getEnd() {
        return end;
    }

    public class_1297 getEntity() {
        return entity;
    }

    /** Walks the blocks the ray passes, in order; the first one {@code solid} accepts is the hit. */
    public class_3965 trace(Predicate<class_2338> solid) {
        double x0 = start.field_1352, y0 = start.field_1351, z0 = start.field_1350;
        double dx = end.field_1352 - x0, dy = end.field_1351 - y0, dz = end.field_1350 - z0;
        int x = (int) Math.floor(x0), y = (int) Math.floor(y0), z = (int) Math.floor(z0);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = sx != 0 ? Math.abs(1 / dx) : Double.POSITIVE_INFINITY;
        double tdy = sy != 0 ? Math.abs(1 / dy) : Double.POSITIVE_INFINITY;
        double tdz = sz != 0 ? Math.abs(1 / dz) : Double.POSITIVE_INFINITY;
        double tx = sx > 0 ? (x + 1 - x0) * tdx : sx < 0 ? (x0 - x) * tdx : Double.POSITIVE_INFINITY;
        double ty = sy > 0 ? (y + 1 - y0) * tdy : sy < 0 ? (y0 - y) * tdy : Double.POSITIVE_INFINITY;
        double tz = sz > 0 ? (z + 1 - z0) * tdz : sz < 0 ? (z0 - z) * tdz : Double.POSITIVE_INFINITY;
        double t = 0;
        while (t <= 1) {
            class_2338 pos = new class_2338(x, y, z);
            if (solid.test(pos)) {
                return new class_3965(new class_243(x0 + dx * t, y0 + dy * t, z0 + dz * t), pos, false);
            }
            if (tx <= ty && tx <= tz) {
                x += sx;
                t = tx;
                tx += tdx;
            } else if (ty <= tz) {
                y += sy;
                t = ty;
                ty += tdy;
            } else {
                z += sz;
                t = tz;
                tz += tdz;
            }
        }
        class_2338 last = new class_2338((int) Math.floor(end.field_1352), (int) Math.floor(end.field_1351), (int) Math.floor(end.field_1350));
        return new class_3965(end, last, true);
    }

    public enum class_3960 {
        field_17559 // outline shapes
    }

    public enum class_242 {
        field_1348 // fluids ignored
    }
}
