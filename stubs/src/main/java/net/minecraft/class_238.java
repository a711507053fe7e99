// Stand-in for Minecraft's Box (class_238): an axis-aligned box, min and max corners.
package net.minecraft;

import java.util.Optional;

public class class_238 {
    public final double minX, minY, minZ, maxX, maxY, maxZ;

    public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    public static class_238 method_30048(class_243 center, double dx, double dy, double dz) {
        return new class_238(center.field_1352 - dx / 2, center.field_1351 - dy / 2, center.field_1350 - dz / 2,
                center.field_1352 + dx / 2, center.field_1351 + dy / 2, center.field_1350 + dz / 2);
    }

    public class_238 method_18804(class_243 by) {
        return new class_238(minX + Math.min(0, by.field_1352), minY + Math.min(0, by.field_1351), minZ + Math.min(0, by.field_1350),
                maxX + Math.max(0, by.field_1352), maxY + Math.max(0, by.field_1351), maxZ + Math.max(0, by.field_1350));
    }

    public class_238 method_1014(double by) {
        return new class_238(minX - by, minY - by, minZ - by, maxX + by, maxY + by, maxZ + by);
    }

    /** Host: whether the two boxes overlap (touching faces do not). */
    public boolean intersects(class_238 o) {
        return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ;
    }

    /** Host: whether the point is inside. */
    public boolean contains(class_243 p) {
        return p.field_1352 >= minX && p.field_1352 < maxX && p.field_1351 >= minY && p.field_1351 < maxY
                && p.field_1350 >= minZ && p.field_1350 < maxZ;
    }

    /** Host: where the segment from {@code from} to {@code to} first enters the box, if it does. */
    public Optional<class_243> raycast(class_243 from, class_243 to) {
        double[] min = {minX, minY, minZ}, max = {maxX, maxY, maxZ};
        double[] a = {from.field_1352, from.field_1351, from.field_1350};
        double[] d = {to.field_1352 - a[0], to.field_1351 - a[1], to.field_1350 - a[2]};
        // Because enter starts at 0, a segment that begins inside the box returns its own start
        // point. Minecraft's Box.raycast only tests the faces that a segment crosses from outside,
        // so it returns empty in that case.
        double enter = 0.0, exit = 1.0;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-12) {
                if (a[i] < min[i] || a[i] > max[i]) {
                    return Optional.empty();
                }
                continue;
            }
            double t1 = (min[i] - a[i]) / d[i], t2 = (max[i] - a[i]) / d[i];
            enter = Math.max(enter, Math.min(t1, t2));
            exit = Math.min(exit, Math.max(t1, t2));
            if (enter > exit) {
                return Optional.empty();
            }
        }
        return Optional.of(new class_243(a[0] + d[0] * enter, a[1] + d[1] * enter, a[2] + d[2] * enter));
    }

    @Override
    public String toString() {
        // Prints "box[min -> max]"; Minecraft's Box prints "AABB[minX, minY, minZ] -> [maxX, maxY,
        // maxZ]".
        return "box[" + minX + ", " + minY + ", " + minZ + " -> " + maxX + ", " + maxY + ", " + maxZ + "]";
    }
}
