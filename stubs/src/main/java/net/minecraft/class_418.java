// Stand-in for Minecraft's DeathScreen (class_418): shown once the local player has died.
package net.minecraft;

public class class_418 extends class_437 {
    public class_418() {
        super(class_2561.method_43470("You Died!"));
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        super.method_25394(g, mouseX, mouseY, delta);
        g.method_27534(field_22793, field_22785, field_22789 / 2, 60, 0xFFFFFFFF);
    }

    @Override
    public boolean method_25422() {
        return false;
    }
}
