// Stand-in for Minecraft's ProjectileUtil (class_1675): the entity a segment meets first.
package net.minecraft;

import java.util.Optional;
import java.util.function.Predicate;

public final class class_1675 {
    private class_1675() {
    }

    /** The nearest entity in the box (other than {@code entity}) whose box the segment crosses within the distance. */
    public static class_3966 method_18075(class_1297 entity, class_243 start, class_243 end, class_238 box,
            Predicate<class_1297> predicate, double maxDistanceSquared) {
        double best = maxDistanceSquared;
        class_3966 hit = null;
        for (class_1297 other : entity.method_37908().method_8333(entity, box, predicate)) {
            class_238 bounds = other.method_5829();
            if (bounds.contains(start)) {
                return new class_3966(other, start);
            }
            Optional<class_243> at = bounds.raycast(start, end);
            if (at.isPresent() && start.method_1025(at.get()) < best) {
                best = start.method_1025(at.get());
                hit = new class_3966(other, at.get());
            }
        }
        return hit;
    }
}
