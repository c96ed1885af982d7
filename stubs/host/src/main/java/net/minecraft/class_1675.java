// Host stand-in: Minecraft's projectile/raycast utility (class_1675), written from the mod's callers.
package net.minecraft;

import java.util.function.Predicate;

public class class_1675 {
    /** The entity nearest to start, among those in box that pass filter, whose box the segment start-end crosses. */
    public static class_3966 method_18075(class_1297 source, class_243 start, class_243 end, class_238 box,
            Predicate<class_1297> filter, double maxDistanceSq) {
        class_3966 best = null;
        double bestSq = maxDistanceSq;
        // Boxes are not grown by the entity's targeting margin here, unlike Minecraft.
        for (class_1297 e : source.method_37908().method_8333(source, box, filter)) {
            class_243 c = e.method_5829().method_1005();
            double hw = e.method_17681() / 2.0, hh = e.method_17682() / 2.0;
            double t = enter(start, end, c.field_1352 - hw, c.field_1351 - hh, c.field_1350 - hw,
                    c.field_1352 + hw, c.field_1351 + hh, c.field_1350 + hw);
            if (t < 0) {
                continue;
            }
            class_243 hit = new class_243(start.field_1352 + (end.field_1352 - start.field_1352) * t,
                    start.field_1351 + (end.field_1351 - start.field_1351) * t,
                    start.field_1350 + (end.field_1350 - start.field_1350) * t);
            double d = start.method_1025(hit);
            if (d < bestSq) {
                bestSq = d;
                best = new class_3966(e, hit);
            }
        }
        return best;
    }

    // Slab test: the fraction of start->end where the segment enters the box, or -1 when it misses.
    private static double enter(class_243 s, class_243 e, double x1, double y1, double z1, double x2, double y2, double z2) {
        double[] from = {s.field_1352, s.field_1351, s.field_1350};
        double[] d = {e.field_1352 - from[0], e.field_1351 - from[1], e.field_1350 - from[2]};
        double[] lo = {x1, y1, z1};
        double[] hi = {x2, y2, z2};
        double tMin = 0, tMax = 1;
        for (int i = 0; i < 3; i++) {
            if (d[i] == 0) {
                if (from[i] < lo[i] || from[i] > hi[i]) {
                    return -1;
                }
                continue;
            }
            double a = (lo[i] - from[i]) / d[i], b = (hi[i] - from[i]) / d[i];
            tMin = Math.max(tMin, Math.min(a, b));
            tMax = Math.min(tMax, Math.max(a, b));
            if (tMin > tMax) {
                return -1;
            }
        }
        return tMin;
    }
}
