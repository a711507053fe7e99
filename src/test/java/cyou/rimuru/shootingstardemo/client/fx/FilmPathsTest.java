/*
 * Runs the casters' films to chosen film times and checks the post passes and HUD tags each one
 * produces. until() renders frames until the director reports the wanted time. passes() records
 * every uniform and texture a pass sets through a recording Uniforms. at() finds where a HUD text
 * was drawn on screen. feeds() checks a pass's recorded values against the uniforms its fragment
 * shader source declares. The file also checks that a nested Overlay keeps the outer scale, and
 * that StarPath.pchip interpolates monotone keys without overshoot.
 */
package cyou.rimuru.shootingstardemo.client.fx;

import static cyou.rimuru.shootingstardemo.client.ClientFixture.texts;
import static cyou.rimuru.shootingstardemo.client.fx.FxHost.*;
import static org.junit.jupiter.api.Assertions.*;

import cyou.rimuru.shootingstardemo.client.cinematic.CutsceneDirector;
import cyou.rimuru.shootingstardemo.client.render.PostPass;
import cyou.rimuru.shootingstardemo.client.render.Uniforms;
import cyou.rimuru.shootingstardemo.star.StarSkill;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_332;

import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The film paths as the casters' films run them: StarFx, GungnirFx and SevenStarsFx passes, StarHud's tags. */
class FilmPathsTest {
    /**
     * Static, so the game directory is shared by every test, because start runs once.
     */
    @TempDir
    static Path game;

    @BeforeAll
    static void join() {
        start(game);
    }

    @BeforeEach
    void clear() {
        FxManager.clear();
        // The director is cleared too, so a film left over from an earlier test cannot answer
        // time().
        CutsceneDirector.clear();
    }

    /** Frames until the film is at {@code ct}; the last frame's HUD. */
    private static class_332 until(SpellFx fx, float ct) {
        // Stays null if the film is already at ct, or if no film runs: time() then gives NaN, and
        // NaN < ct is false, so the loop never runs.
        class_332 g = null;
        while (CutsceneDirector.time(fx.subject(), 0) < ct) g = frame();
        return g;
    }

    /** A pass's uniforms, as float arrays by name; textures by sampler as {id}. */
    private static Map<String, Map<String, Object>> passes(SpellFx fx) {
        List<PostPass> out = new ArrayList<>();
        // Partial tick 0 and the camera position from the last frame.
        fx.passes(new Frame(client, 0, camera.method_19326()), out);
        // Keyed by program name, so a program that ran twice keeps only its last pass's values.
        Map<String, Map<String, Object>> all = new TreeMap<>();
        for (PostPass pass : out) {
            Map<String, Object> set = new TreeMap<>();
            // Floats are stored as arrays of their arity, vec4s arrays are cloned, and textures
            // are stored as their id under the sampler name.
            pass.uniforms().accept(new Uniforms() {
                public void f1(String n, float x) { set.put(n, new float[]{x}); }
                public void f2(String n, float x, float y) { set.put(n, new float[]{x, y}); }
                public void f3(String n, float x, float y, float z) { set.put(n, new float[]{x, y, z}); }
                public void f4(String n, float x, float y, float z, float w) { set.put(n, new float[]{x, y, z, w}); }
                public void vec4s(String n, float[] v) { set.put(n, v.clone()); }
                public void texture(String sampler, String id) { set.put(sampler, id); }
            });
            all.put(pass.program(), set);
        }
        return all;
    }

    /** Where the HUD wrote {@code text}, in screen pixels. */
    private static Vector3f at(class_332 g, String text) {
        // The first Text draw whose text matches exactly. If none matches, the error lists every
        // text that was drawn.
        class_332.Text t = g.draws(class_332.Text.class).stream().filter(d -> d.text().equals(text)).findFirst()
                .orElseThrow(() -> new AssertionError(text + " not drawn in " + texts(g)));
        // The draw's pose matrix turns its x and y into screen pixels.
        return t.pose().transformPosition(new Vector3f(t.x(), t.y(), 0));
    }

    @Test
    void theStarFilmCoversTheWorldFromTheDissolveToTheFallAndFramesItsTarget() {
        SpellFx star = send(player, StarSkill.THE_SHOOTING_STAR, 30, 1, 0.5, 60.5);
        until(star, 40);
        // At film time 40 only the beam pass runs.
        assertEquals(Set.of("star_beam"), passes(star).keySet(), "before the dissolve: the world alone");

        // Space draws Earth and the Moon in every shot that tags the target, the solar-system shot too. The target is
        // dead ahead while the climb looks down on it and on the way back in: its tag box is 7 px, its name 4 px right
        // of that.
        for (float ct : new float[]{112, 150, 260, 338}) {
            // Advances the same film to each time in turn, so the times must be in increasing
            // order.
            class_332 g = until(star, ct);
            Map<String, Map<String, Object>> passes = passes(star);
            if (ct == 260) {
                // The gun shot uses other passes and is not tagged, so the target checks are
                // skipped for it.
                assertEquals(Set.of("star_gun", "star_rays"), passes.keySet(), "the gun shot");
                continue;
            }
            assertEquals(Set.of("star_space"), passes.keySet(), "space covers the world at " + ct);
            assertEquals(1f, ((float[]) passes.get("star_space").get("S0"))[3], "cover");
            assertEquals(1f, ((float[]) passes.get("star_space").get("S1"))[0], "Earth and the Moon drawn at " + ct);
            Vector3f name = at(g, "TARGET");
            // At 150 the tag must be drawn, but its position is not checked.
            if (ct == 150) continue;
            // k is screen pixels per overlay unit. The name is expected 11 units right of centre
            // (the 7 px box plus 4) and 9 units up, within 2 units; for example, with k = 2 that
            // is centre x + 22 ± 4.
            float k = g.method_51443() / Overlay.HEIGHT;
            assertEquals(g.method_51421() / 2f + 11 * k, name.x, 2 * k, "at " + ct);
            assertEquals(g.method_51443() / 2f - 9 * k, name.y, 2 * k, "at " + ct);
            assertTrue(texts(g).stream().anyMatch(s -> s.startsWith("SCALE 10^")), "the range readout");
        }
        until(star, 345);
        assertEquals(Set.of("star_beam"), passes(star).keySet(), "the fall shot is the world again");
        // At 500 the HUD names the shaft that power 30 made.
        assertTrue(texts(until(star, 500)).contains("SHAFT \u00d860 \u00b7 WORLD TOP TO VOID"), "the radius-30 shaft");
    }

    @Test
    void aNestedOverlayDrawsAtTheOutermostScale() {
        // A 1280 by 355 pixel surface.
        class_332 g = new class_332(1280, 355);
        Overlay.begin(g);
        Overlay.begin(g);
        // The nested begin does not multiply the scale again: the matrix keeps the outer 0.5, and
        // width() turns 1280 pixels into 2560 overlay units.
        assertEquals(0.5f, g.method_51448().method_23760().method_23761().m00(), "nested draws at the scale width() reads");
        assertEquals(2560, Overlay.width(g));
        Overlay.end(g);
        Overlay.end(g);
    }

    /**
     * Group 1 is the type, group 2 the name and group 3 an optional array length. For example,
     * "uniform vec4 S0[3];" gives vec4, S0 and 3.
     */
    private static final Pattern UNIFORM = Pattern.compile("uniform\\s+(\\w+)\\s+(\\w+)(?:\\[(\\d+)])?\\s*;");
    /** What the renderer sets itself on every pass. */
    private static final Set<String> RENDERER = Set.of("DiffuseSampler", "DepthSampler", "ProjMat", "ViewMat", "Time", "ScreenSize");

    /**
     * Each declared uniform that the renderer does not set itself must have a value of the right
     * size, and each sampler must name an existing texture. Names that were set but not declared
     * fail the last assertion.
     */
    private static void feeds(String program, Map<String, Object> set) throws IOException {
        assertNotNull(set, program + " not run");
        Map<String, Object> left = new TreeMap<>(set);
        // A missing shader resource makes in null, and the readAllBytes call then throws.
        try (InputStream in = FilmPathsTest.class.getResourceAsStream("/assets/shooting_star_demo/shaders/post/" + program + ".fsh")) {
            Matcher m = UNIFORM.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            while (m.find()) {
                String type = m.group(1), name = m.group(2);
                if (RENDERER.contains(name)) continue;
                // Removed as it is matched, so only undeclared names are left at the end.
                Object value = left.remove(name);
                if (type.equals("sampler2D")) {
                    assertNotNull(FilmPathsTest.class.getResource("/assets/shooting_star_demo/textures/" + value),
                            program + " sampler " + name + " -> " + value);
                    continue;
                }
                // float takes 1 value, and vecN takes the digit at index 3, so vec3 takes 3.
                int n = type.equals("float") ? 1 : type.charAt(3) - '0';
                // Values are multiplied by the array length, so vec4 S0[3] needs 12 floats.
                int count = m.group(3) == null ? 1 : Integer.parseInt(m.group(3));
                assertTrue(value instanceof float[] v && v.length == n * count, program + " " + type + " " + name);
            }
        }
        assertEquals(Set.of(), left.keySet(), program + " sets names its shader does not declare");
    }

    @Test
    void everyUniformTheSpaceShadersDeclareReachesThemThroughTheEffects() throws IOException {
        SpellFx star = send(player, StarSkill.THE_SHOOTING_STAR, 30, 1, 0.5, 60.5);
        until(star, 150);
        feeds("star_space", passes(star).get("star_space"));
        until(star, 300);
        Map<String, Map<String, Object>> gun = passes(star);
        feeds("star_gun", gun.get("star_gun"));
        feeds("star_rays", gun.get("star_rays"));

        // Called directly to reset both managers between the three films.
        clear();
        SpellFx gungnir = send(player, StarSkill.GUNGNIR, 1, 1, 0.5, 60.5);
        until(gungnir, 50);
        assertFalse(passes(gungnir).containsKey("gungnir_space"), "no space before the dissolve");
        until(gungnir, 200);
        Map<String, Map<String, Object>> ring = passes(gungnir);
        feeds("gungnir_space", ring.get("gungnir_space"));
        feeds("gungnir_mech", ring.get("gungnir_mech"));
        until(gungnir, 301);
        // At 301 Gungnir has only the world pass left.
        assertEquals(Set.of("gungnir_world"), passes(gungnir).keySet(), "back to the world for the impact");

        clear();
        SpellFx stars = send(player, StarSkill.SEVEN_STARS, 1, 1, 0.5, 60.5);
        until(stars, 150);
        feeds("stars_space", passes(stars).get("stars_space"));
    }

    @Test
    void pchipKeepsMonotoneKeysMonotoneAndHoldsItsEnds() {
        // Uneven steps, a near-flat stretch then a jump: a plain cubic spline overshoots here.
        double[] xs = {0, 1, 3, 3.5, 10}, ys = {0, 0.5, 0.55, 3, 3.1};
        // The previous sample, so each step can be checked as non-decreasing.
        double last = ys[0];
        for (double x = 0; x <= 10; x += 0.01) {
            double y = StarPath.pchip(x, xs, ys);
            // Never below the previous value and never above the last key, 3.1, apart from 1e-12
            // of float noise.
            assertTrue(y >= last - 1e-12 && y <= 3.1 + 1e-12, "at " + x + ": " + y);
            last = y;
        }
        // The curve passes exactly through every key.
        for (int i = 0; i < xs.length; i++) assertEquals(ys[i], StarPath.pchip(xs[i], xs, ys), 1e-12);
        // Outside the key range the end values are held.
        assertEquals(0, StarPath.pchip(-5, xs, ys));
        assertEquals(3.1, StarPath.pchip(50, xs, ys));
        // falling keys fall, with a flat key kept flat
        double[] down = {4, 2, 2, -1, -1.5};
        for (double x = 1; x < 10; x += 0.25) assertTrue(StarPath.pchip(x, xs, down) <= StarPath.pchip(x - 0.25, xs, down) + 1e-12);
        // The keys at x = 1 and x = 3 are both 2, so at x = 2 the curve must stay flat at 2.
        assertEquals(2, StarPath.pchip(2, xs, down), 1e-12);
    }
}
