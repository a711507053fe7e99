// Stand-in for Minecraft's BlockEntity (class_2586): extra data kept at a block's position.
package net.minecraft;

public class class_2586 {
    private final class_2338 pos;

    /** Host: block data at {@code pos}. */
    public class_2586(class_2338 pos) {
        this.pos = pos;
    }

    /** Host: where it is. */
    public class_2338 pos() {
        return pos;
    }
}
