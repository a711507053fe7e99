package cyou.rimuru.shootingstardemo.client.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cyou.rimuru.shootingstardemo.client.render.ShaderProgram;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.class_1041;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL20;
import org.lwjgl.system.MemoryStack;

/** Each space program reads exactly the uniforms and samplers its path module feeds it (a name that differs
 * would leave the shader reading zeros); that every program compiles is ShaderWarmupTest's. */
class PostProgramsTest {
    /** What the renderer itself sets on every pass. */
    private static final Set<String> RENDERER = Set.of("DiffuseSampler", "DepthSampler", "ProjMat", "ViewMat", "Time", "ScreenSize");

    @BeforeAll
    static void context() {
        new class_1041(64, 64, 1);
    }

    /** The uniforms the linked program reads, arrays by their plain name. */
    private static Set<String> active(String program) throws IOException {
        int id = ShaderProgram.compile(program, ShaderProgram.readSource(program)).id;
        Set<String> names = new TreeSet<>();
        try (MemoryStack stack = MemoryStack.stackPush()) {
            for (int i = 0; i < GL20.glGetProgrami(id, GL20.GL_ACTIVE_UNIFORMS); i++) {
                names.add(GL20.glGetActiveUniform(id, i, stack.mallocInt(1), stack.mallocInt(1)).replace("[0]", ""));
            }
        }
        names.removeAll(RENDERER);
        return names;
    }

    private static void feeds(String program, Map<String, String> samplers, Consumer<BiConsumer<String, float[]>> path) throws IOException {
        Set<String> set = new TreeSet<>(samplers.keySet());
        path.accept((name, v) -> set.add(name));
        assertEquals(set, active(program), program);
    }

    @Test
    void eachSpaceProgramReadsWhatItsPathSets() throws IOException {
        feeds("star_gun", Map.of("MilkyTop", ""), out -> StarPath.gunUniforms(300, 0.5f, out));
        feeds("star_rays", Map.of(), out -> StarPath.rayUniforms(300, out));
        feeds("star_space", StarPath.SAMPLERS, out -> StarPath.spaceUniforms(100, 1, 0.5f, out));
        feeds("gungnir_space", GungnirPath.SAMPLERS, out -> GungnirPath.spaceUniforms(200, 1, 0.5f, out));
        feeds("gungnir_mech", Map.of(), out -> GungnirPath.mechUniforms(200, 0.5f, out));
        feeds("stars_space", StarPath.SAMPLERS, out -> SevenStarsPath.spaceUniforms(100, 1, 0.5f, 0, out));
    }
}
