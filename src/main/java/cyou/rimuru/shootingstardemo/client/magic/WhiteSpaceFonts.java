package cyou.rimuru.shootingstardemo.client.magic;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1044;
import net.minecraft.class_2960;

/**
 * Which font textures get smooth (bilinear) sampling instead of Minecraft's nearest-neighbour
 * default.
 */
@Environment(EnvType.CLIENT)
public final class WhiteSpaceFonts {
	/**
	 * Textures to draw with smooth sampling, held weakly so that textures dropped on a resource
	 * reload are not kept alive here.
	 */
	private static final Set<class_1044> SMOOTH = Collections.newSetFromMap(new WeakHashMap<>());

	private WhiteSpaceFonts() {
	}

	/**
	 * Records a font texture as smooth when it is one of this mod's textures whose path starts
	 * with {@code white_space_}.
	 */
	public static void note(class_2960 location, class_1044 texture) {
		if (location.method_12836().equals("shooting_star_demo")
				&& location.method_12832().startsWith("white_space_")) {
			SMOOTH.add(texture);
		}
	}

	/** Whether a texture should be sampled bilinearly by whoever draws it. */
	public static boolean smooth(class_1044 texture) {
		return SMOOTH.contains(texture);
	}
}
