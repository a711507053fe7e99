// Stand-in for Minecraft's BlockView (class_1922): read access to blocks by position, and block rays through them.
package net.minecraft;

/**
 * A ray here stops where it enters the first cell whose block has a non-empty shape, and ignores
 * the context's shape and fluid settings; Minecraft tests the shapes themselves.
 */
public interface class_1922 {
    class_2680 method_8320(class_2338 pos);

    default class_3610 method_8316(class_2338 pos) {
        return method_8320(pos).method_26227();
    }

    /** Walks the ray block by block and stops where it enters the first block with a shape. */
    default class_3965 method_17742(class_3959 context) {
        class_243 from = context.start, to = context.end;
        double dx = to.field_1352 - from.field_1352, dy = to.field_1351 - from.field_1351, dz = to.field_1350 - from.field_1350;
        int x = class_3532.method_15357(from.field_1352), y = class_3532.method_15357(from.field_1351), z = class_3532.method_15357(from.field_1350);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = sx == 0 ? Double.MAX_VALUE : sx / dx, tdy = sy == 0 ? Double.MAX_VALUE : sy / dy, tdz = sz == 0 ? Double.MAX_VALUE : sz / dz;
        double tx = tdx * (sx > 0 ? 1.0 - (from.field_1352 - x) : from.field_1352 - x);
        double ty = tdy * (sy > 0 ? 1.0 - (from.field_1351 - y) : from.field_1351 - y);
        double tz = tdz * (sz > 0 ? 1.0 - (from.field_1350 - z) : from.field_1350 - z);
        double t = 0.0;
        while (t <= 1.0) {
            class_2338 pos = new class_2338(x, y, z);
            if (!method_8320(pos).method_26202(this, pos, class_3726.method_16194()).method_1110()) {
                return new class_3965(new class_243(from.field_1352 + dx * t, from.field_1351 + dy * t, from.field_1350 + dz * t), false);
            }
            if (tx <= ty && tx <= tz) {
                t = tx;
                tx += tdx;
                x += sx;
            } else if (ty <= tz) {
                t = ty;
                ty += tdy;
                y += sy;
            } else {
                t = tz;
                tz += tdz;
                z += sz;
            }
        }
        return new class_3965(to, true);
    }
}
