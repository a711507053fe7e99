// Stand-in for Minecraft's StatusEffect (class_1291): a kind of status effect.
package net.minecraft;

public final class class_1291 {
    private final String id;

    class_1291(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
