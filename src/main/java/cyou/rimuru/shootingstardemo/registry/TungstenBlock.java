package cyou.rimuru.shootingstardemo.registry;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_4970;

/**
 * Tungsten blocks mine at the correct-tool rate only when the player
 * has the correct tool for drops and the held item also carries the
 * harvester tag; otherwise the slower rate applies.
 */
public class TungstenBlock extends class_2248 {

    public TungstenBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    /** Tests the harvester tag without a block instance. */
    public static boolean isValidHarvester(class_1799 stack) {
        return stack.method_31573(ModItemTags.TUNGSTEN_HARVESTERS);
    }

    @Override
    public float method_9594(class_2680 state, class_1657 player, class_1922 level, class_2338 pos) {
        float destroySpeed = state.method_26214(level, pos);
        // -1 means the state cannot be broken. Returning 0 keeps progress at zero and avoids
        // dividing by -1.
        if (destroySpeed == -1.0F) {
            return 0.0F;
        }
        boolean correct = player.method_7305(state) && isValidHarvester(player.method_6047());
        // With both checks passing, progress per tick is 100/30, about 3.3 times the rate when
        // either check fails.
        int modifier = correct ? 30 : 100;
        return player.method_7351(state) / destroySpeed / modifier;
    }
}
