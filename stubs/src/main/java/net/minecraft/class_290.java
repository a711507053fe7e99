// Stand-in for Minecraft's VertexFormats (class_290): the vertex formats the mod names, and the entity one its
// item layers use.
package net.minecraft;

public class class_290 {
    public static final class_293 field_1592 = new class_293(class_293.POSITION);
    public static final class_293 field_1575 = new class_293(class_293.POSITION, class_293.UV0, class_293.COLOR);
    static final class_293 ENTITY = new class_293(class_293.POSITION, class_293.COLOR, class_293.UV0, class_293.UV1,
            class_293.UV2, class_293.NORMAL);
}
