/*
 * Defines a block whose state holds one boolean per side, set true where the adjacent block is
 * this same block. The constructor makes every side false by default. method_9605 resolves all six
 * sides at once through connect, looking neighbors up through the context. method_9559 then
 * rewrites only the bit for the direction it is given, so the state follows later changes without
 * rescanning every side.
 */
package cyou.rimuru.shootingstardemo.registry;

import java.util.Map;
import java.util.function.Function;

import net.minecraft.class_1750;
import net.minecraft.class_1936;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2429;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2746;
import net.minecraft.class_4970;

/**
 * Connected block: six directional booleans mark connections to
 * neighbors of the same block. Connectivity is judged by block
 * identity.
 */
public class ConnectedBlock extends class_2248 {

    public ConnectedBlock(class_4970.class_2251 properties) {
        super(properties);
        class_2680 state = this.field_10647.method_11664();
        // A fresh default state reports no connections until connect or method_9559 sets them.
        for (class_2746 side : class_2429.field_11329.values()) {
            state = state.method_11657(side, false);
        }
        this.method_9590(state);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Declares the same properties from class_2429.field_11329 that the constructor and
        // connect iterate over, so every side has a property on the state.
        builder.method_11667(class_2429.field_11329.values().toArray(new class_2746[0]));
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        return ConnectedBlock.connect(this.method_9564(), context.method_8037(),
                context.method_8045()::method_8320);
    }

    @Override
    public class_2680 method_9559(class_2680 state, class_2350 direction, class_2680 neighbor,
            class_1936 level, class_2338 pos, class_2338 neighborPos) {
        return state.method_11657(class_2429.field_11329.get(direction),
                neighbor.method_27852(this));
    }

    /**
     * Resolves the six connection bits from the six neighbors — pure,
     * so it can be evaluated against any block lookup.
     */
    public static class_2680 connect(class_2680 state, class_2338 pos, Function<class_2338, class_2680> neighbors) {
        // Any other block's state comes back unchanged, so callers may pass an arbitrary state.
        if (!(state.method_26204() instanceof ConnectedBlock)) {
            return state;
        }
        for (Map.Entry<class_2350, class_2746> side : class_2429.field_11329.entrySet()) {
            // Compares against state.method_26204(), so only the very same block counts as
            // connected. For example, GUNGNIR_SEAM beside STAR_CORE stays unconnected, although
            // both are ConnectedBlock.
            state = state.method_11657(side.getValue(),
                    neighbors.apply(pos.method_10093(side.getKey())).method_27852(state.method_26204()));
        }
        return state;
    }
}
