// Stand-in for Minecraft's PlayerAbilities (class_1656): what a player's game mode lets them do.
package net.minecraft;

public class class_1656 {
    public boolean field_7480;
    public boolean field_7479;
    public boolean field_7478;
}
