// Stand-in for Minecraft's FluidState (class_3610): the fluid in a block. The stand-in's blocks hold no fluid, so the
// only state is the empty one, which belongs to no fluid tag.
package net.minecraft;

public final class class_3610 {
    static final class_3610 EMPTY = new class_3610();

    private class_3610() {
    }

    public boolean method_15769() {
        return this == EMPTY;
    }

    public boolean method_15767(class_6862<class_3611> tag) {
        return false;
    }
}
