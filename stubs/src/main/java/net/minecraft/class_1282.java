// Stand-in for Minecraft's DamageSource (class_1282): a damage type with the entity that dealt it.
package net.minecraft;

public class class_1282 {
    private final class_6880<class_8110> type;
    private final class_1297 attacker;

    public class_1282(class_6880<class_8110> type, class_1297 source, class_1297 attacker) {
        this.type = type;
        this.attacker = attacker;
    }

    /** Host: the damage type. */
    public class_6880<class_8110> type() {
        return type;
    }

    /** Host: whether the damage type is the one under {@code key}. */
    public boolean isOf(class_5321<class_8110> key) {
        return type instanceof class_6880.class_6883<class_8110> ref && ref.key().equals(key);
    }

    /** Host: the entity credited, or null. */
    public class_1297 attacker() {
        return attacker;
    }
}
