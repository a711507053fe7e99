// Stand-in for Minecraft's WorldAccess (class_1936): the world as block updates see it.
package net.minecraft;

public interface class_1936 extends class_1922 {
}
