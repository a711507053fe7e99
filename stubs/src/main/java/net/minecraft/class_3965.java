// Stand-in for Minecraft's BlockHitResult (class_3965): a ray's stop on a block face, or a miss.
package net.minecraft;

public class class_3965 extends class_239 {
    private final boolean missed;

    /** Host: a stop at {@code pos}, or a miss there. */
    public class_3965(class_243 pos, boolean missed) {
        super(pos);
        this.missed = missed;
    }

    @Override
    public class_240 method_17783() {
        return missed ? class_240.field_1333 : class_240.field_1332;
    }
}
