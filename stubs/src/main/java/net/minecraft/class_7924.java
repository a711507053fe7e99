// Stand-in for Minecraft's RegistryKeys (class_7924): the keys of the registries the mod names.
package net.minecraft;

public final class class_7924 {
    public static final class_5321<class_2378<class_1792>> field_41197 = class_5321.ofRegistry(new class_2960("minecraft", "item"));
    public static final class_5321<class_2378<class_8110>> field_42534 = class_5321.ofRegistry(new class_2960("minecraft", "damage_type"));

    private class_7924() {
    }
}
