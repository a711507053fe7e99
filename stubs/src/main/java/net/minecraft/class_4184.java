// Stand-in for Minecraft's Camera (class_4184): where the world is seen from, set each frame from the viewing entity.
package net.minecraft;

public class class_4184 {
    private boolean field_18719;
    private class_243 field_18712 = class_243.field_1353;
    private float field_18717;
    private float field_18718;

    /** Puts the camera at the entity's eyes, looking along its yaw and pitch. */
    public void method_19321(class_1922 level, class_1297 entity, boolean detached, boolean mirrored, float partial) {
        field_18719 = detached;
        method_19325(entity.method_36454(), entity.method_36455());
        method_19322(entity.method_5836(partial));
    }

    protected void method_19322(class_243 pos) {
        field_18712 = pos;
    }

    protected void method_19325(float yRot, float xRot) {
        field_18718 = yRot;
        field_18717 = xRot;
    }

    public class_243 method_19326() {
        return field_18712;
    }
}
