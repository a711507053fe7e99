// Stand-in for Minecraft's TitleScreen (class_442): the screen the client opens at start.
package net.minecraft;

public class class_442 extends class_437 {
    public class_442() {
        super(class_2561.method_43470("Minecraft"));
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        super.method_25394(g, mouseX, mouseY, delta);
        g.method_27534(field_22793, field_22785, field_22789 / 2, field_22790 / 4, 0xFFFFFFFF);
    }

    @Override
    public boolean method_25422() {
        return false;
    }
}
