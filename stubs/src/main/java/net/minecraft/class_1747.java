// Stand-in for Minecraft's BlockItem (class_1747): the item that places a block.
package net.minecraft;

public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
    }

    /** Host: places the block as a player would, asking it for its placement state; true if the spot took it. */
    public boolean place(class_1937 world, class_2338 pos) {
        class_2680 state = block.method_9605(new class_1750(world, pos));
        if (state == null || !world.method_8320(pos).method_26215()) {
            return false;
        }
        world.setBlockState(pos, state);
        return true;
    }
}
