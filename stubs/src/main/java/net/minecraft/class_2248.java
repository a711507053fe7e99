// Stand-in for Minecraft's Block (class_2248): settings plus a state manager built at construction from the
// properties the block appends, and the hooks a block can override.
package net.minecraft;

public class class_2248 extends class_4970 {
    public static final class_2361<class_2680> field_10651 = new class_2361<>();

    protected final class_2689<class_2248, class_2680> field_10647;
    private class_2680 defaultState;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        class_2689.class_2690<class_2248, class_2680> builder = new class_2689.class_2690<>(this);
        method_9515(builder);
        field_10647 = builder.build(class_2680::new);
        for (class_2680 state : field_10647.states()) {
            field_10651.rawId(state);
        }
        method_9590(field_10647.method_11664());
    }

    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
    }

    public final class_2680 method_9564() {
        return defaultState;
    }

    protected final void method_9590(class_2680 state) {
        defaultState = state;
    }

    public class_2680 method_9605(class_1750 context) {
        return method_9564();
    }

    public class_2680 method_9559(class_2680 state, class_2350 direction, class_2680 neighbor, class_1936 world,
            class_2338 pos, class_2338 neighborPos) {
        return state;
    }

    public float method_9594(class_2680 state, class_1657 player, class_1922 world, class_2338 pos) {
        float hardness = state.method_26214(world, pos);
        if (hardness == -1.0F) {
            return 0.0F;
        }
        return player.method_7351(state) / hardness / (player.method_7305(state) ? 30.0F : 100.0F);
    }

    @Override
    public String toString() {
        // When the block registry has no id for this block, this stub prints Block{unregistered},
        // unlike vanilla, whose block registry is defaulted and returns its default id instead of
        // null.
        class_2960 id = class_7923.field_41175.getId(this);
        return "Block{" + (id == null ? "unregistered" : id) + "}";
    }
}
