package cyou.rimuru.shootingstardemo.magic;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

import org.jetbrains.annotations.Nullable;

/** An item that carries the skills of one {@link SkillSet}. */
public class MagicItem extends class_1792 {

    /** Set by the client; called when the item is used on the client side. */
    public static BiConsumer<class_1657, MagicItem> clientUseHook = (p, i) -> {};

    /** Set by the client for the tooltip: display name of the key bound to a skill (empty if none). */
    public static Function<Skill, String> skillKeyName = s -> "";
    /** Set by the client for the tooltip: display name of the key that opens the skill menu. */
    public static Supplier<String> menuKeyName = () -> "?";

    public final SkillSet skills;

    public MagicItem(SkillSet skills, class_1792.class_1793 props) {
        super(props);
        this.skills = skills;
    }

    /** The magic item the player holds in either hand, or {@code null}. */
    public static MagicItem held(class_1657 player) {
        if (player == null) return null;
        if (player.method_6047().method_7909() instanceof MagicItem item) return item;
        return player.method_6079().method_7909() instanceof MagicItem off ? off : null;
    }

    /** Whether the player holds — in either hand — the item of this exact {@link SkillSet}. */
    public static boolean holds(class_1657 player, SkillSet set) {
        return player != null && (player.method_6047().method_7909() instanceof MagicItem main && main.skills == set
                || player.method_6079().method_7909() instanceof MagicItem off && off.skills == set);
    }

    // Right-click hands over to the client hook on the client side.
    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        if (world.method_8608()) {
            clientUseHook.accept(user, this);
        }
        return class_1271.method_22427(user.method_5998(hand));
    }

    @Override
    public void method_7851(class_1799 stack, @Nullable class_1937 level, List<class_2561> lines, class_1836 flag) {
        lines.add(class_2561.method_43471(this.method_7876() + ".lore").method_27695(class_124.field_1064, class_124.field_1056));
        lines.add(class_2561.method_43473());
        for (Skill s : this.skills.skills) {
            String key = skillKeyName.apply(s);
            class_5250 row = class_2561.method_43470(key.isEmpty() ? "      " : "[" + key + "] ")
                    .method_27692(class_124.field_1063)
                    .method_10852(class_2561.method_43470(s.tier() + ": ").method_27692(class_124.field_1080))
                    .method_10852(class_2561.method_43470(s.title())
                            .method_27694(st -> st.method_36139(s.color())));
            lines.add(row);
        }
        lines.add(class_2561.method_43473());
        lines.add(class_2561.method_43469("item.shooting_star_demo.magic_item.hint", menuKeyName.get()).method_27692(class_124.field_1063));
    }
}
