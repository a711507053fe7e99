// Stand-in for Minecraft's KeyboardInput (class_743): movement read from the held movement keys.
package net.minecraft;

public class class_743 extends class_744 {
    private final class_315 options;

    public class_743(class_315 options) {
        this.options = options;
    }

    @Override
    public void method_3129(boolean slow, float slowFactor) {
        field_3910 = options.keyForward.method_1434();
        field_3909 = options.keyBack.method_1434();
        field_3908 = options.keyLeft.method_1434();
        field_3906 = options.keyRight.method_1434();
        field_3904 = options.keyJump.method_1434();
        field_3903 = options.keySneak.method_1434();
        field_3905 = field_3910 == field_3909 ? 0 : field_3910 ? 1 : -1;
        field_3907 = field_3908 == field_3906 ? 0 : field_3908 ? 1 : -1;
        if (slow) {
            field_3905 *= slowFactor;
            field_3907 *= slowFactor;
        }
    }
}
