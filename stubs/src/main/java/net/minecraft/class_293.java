// Stand-in for Minecraft's VertexFormat (class_293): a vertex's named attributes in order, each with its GL layout;
// class_5596 is the draw mode.
package net.minecraft;

import java.util.List;

import org.lwjgl.opengl.GL11;

public class class_293 {
    /** One attribute: its shader name, component count, GL component type, normalization and size in bytes. */
    public record Element(String name, int count, int type, boolean normalized, int bytes) {
    }

    static final Element POSITION = new Element("Position", 3, GL11.GL_FLOAT, false, 12);
    static final Element COLOR = new Element("Color", 4, GL11.GL_UNSIGNED_BYTE, true, 4);
    static final Element UV0 = new Element("UV0", 2, GL11.GL_FLOAT, false, 8);
    static final Element UV1 = new Element("UV1", 2, GL11.GL_SHORT, false, 4);
    static final Element UV2 = new Element("UV2", 2, GL11.GL_SHORT, false, 4);
    static final Element NORMAL = new Element("Normal", 3, GL11.GL_BYTE, true, 4);

    private final List<Element> elements;

    class_293(Element... elements) {
        this.elements = List.of(elements);
    }

    public List<Element> elements() {
        return elements;
    }

    public int stride() {
        return elements.stream().mapToInt(Element::bytes).sum();
    }

    public enum class_5596 {
        /** Four vertices a quad, drawn as two triangles. */
        field_27382
    }
}
