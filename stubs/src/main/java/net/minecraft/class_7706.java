// Stand-in for Minecraft's ItemGroups (class_7706): the vanilla Combat tab, registered under minecraft:combat.
package net.minecraft;

public final class class_7706 {
    public static final class_5321<class_1761> field_40202 = class_5321.method_29179(class_7923.field_44687.key(),
            new class_2960("minecraft", "combat"));

    static {
        class_2378.method_10230(class_7923.field_44687, field_40202.method_29177(), new class_1761.class_7913()
                .method_47321(class_2561.method_43471("itemGroup.combat")).method_47324());
    }

    private class_7706() {
    }
}
