// Stand-in for Minecraft's PlayerAbilities (class_1656): what a player's game mode lets them do.
package net.minecraft;

public class class_1656 {
    public boolean field_7480;
    public boolean field_7479;
    public boolean field_7478;

    /** Host: an independent copy, as sent to the client. */
    public class_1656 copy() {
        class_1656 copy = new class_1656();
        copy.field_7480 = field_7480;
        copy.field_7479 = field_7479;
        copy.field_7478 = field_7478;
        return copy;
    }
}
