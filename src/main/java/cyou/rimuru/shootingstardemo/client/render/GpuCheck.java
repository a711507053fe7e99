package cyou.rimuru.shootingstardemo.client.render;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;

import org.lwjgl.opengl.GL11;

/** Whether the GPU's driver can run the mod's rendering: the post programs are GLSL 3.30 and the
 * frame mark binds sampler objects, so both need OpenGL 3.3. */
@Environment(EnvType.CLIENT)
public final class GpuCheck {

    private static final Pattern VERSION = Pattern.compile("^(\\d+)\\.(\\d+)");

    /** Read from the GL context once; the answer does not change while the game runs. */
    static Result cached;

    private GpuCheck() {}

    /** What the check found: the card, its GL version, and one text per unmet need. */
    @Environment(EnvType.CLIENT)
    public record Result(boolean compatible, String renderer, String version, List<class_2561> problems) {}

    public static Result result() {
        if (cached == null) {
            cached = check(GL11.glGetString(GL11.GL_RENDERER), GL11.glGetString(GL11.GL_VERSION));
        }
        return cached;
    }

    /** The rule, over the renderer and version strings the driver reports. */
    static Result check(String renderer, String version) {
        List<class_2561> problems = new ArrayList<>();
        Matcher m = VERSION.matcher(String.valueOf(version));
        boolean gl33 = m.find() && (Integer.parseInt(m.group(1)) > 3
                || Integer.parseInt(m.group(1)) == 3 && Integer.parseInt(m.group(2)) >= 3);
        if (!gl33) problems.add(class_2561.method_43469("gui.shooting_star_demo.gpu.opengl", String.valueOf(version)));
        return new Result(problems.isEmpty(), String.valueOf(renderer), String.valueOf(version), List.copyOf(problems));
    }

    /** This GPU's result, made incompatible by the programs its driver rejected. */
    public static Result withBrokenShaders(Collection<String> broken) {
        Result result = result();
        List<class_2561> problems = new ArrayList<>(result.problems());
        for (String name : broken) problems.add(class_2561.method_43469("gui.shooting_star_demo.gpu.shader", name));
        return new Result(false, result.renderer(), result.version(), List.copyOf(problems));
    }
}
