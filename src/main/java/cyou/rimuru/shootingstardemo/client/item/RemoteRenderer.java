package cyou.rimuru.shootingstardemo.client.item;

import com.mojang.blaze3d.systems.RenderSystem;

import cyou.rimuru.shootingstardemo.client.fx.FxManager;
import cyou.rimuru.shootingstardemo.client.fx.SpellFx;
import cyou.rimuru.shootingstardemo.registry.ModItems;
import cyou.rimuru.shootingstardemo.star.StarSkill;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.CoreShaderRegistrationCallback;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4668;
import net.minecraft.class_5944;
import net.minecraft.class_7833;
import net.minecraft.class_811;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Draws the Stellar Remote in code.
 *
 * <p>In the GUI the flat icon model is used; everywhere else the remote is a 3D body with a hinged
 * lid, a lit button, a shader-drawn screen and additive glows, all driven by the local player's
 * newest spell.
 */
@Environment(EnvType.CLIENT)
public final class RemoteRenderer implements BuiltinItemRendererRegistry.DynamicItemRenderer {

    public static final class_2960 ICON = new class_2960("shooting_star_demo", "item/stellar_remote_icon");
    private static final class_2960 TEXTURE = new class_2960("shooting_star_demo", "textures/item/stellar_remote.png");

    // --- Render layers ---------------------------------------------------------------------

    private static final class_1921 BODY = class_1921.method_23578(TEXTURE);
    private static final class_1921 CLEAR = class_1921.method_23580(TEXTURE);
    private static final class_1921 LIT = class_1921.method_42600(TEXTURE);

    // Core shaders for the glow and screen layers, set once they are loaded.
    static class_5944 glowShader;
    static class_5944 screenShader;

    // --- UV tile map (128² sheet) ----------------------------------------------------------

    private static final float SHEET = 128.0F;
    /**
     * Each tile is {u, v, width, height} in pixels on the 128-pixel sheet.
     */
    private static final float[] FRONT = { 0, 0, 28, 74 };
    private static final float[] BACK = { 28, 0, 28, 74 };
    private static final float[] SIDE = { 56, 0, 13, 74 };
    private static final float[] TOP = { 69, 0, 28, 13 };
    private static final float[] GRIP = { 97, 0, 10, 40 };
    private static final float[] BEZEL = { 69, 13, 24, 24 };
    private static final float[] HOUSING = { 107, 0, 20, 20 };
    private static final float[] BUTTON = { 107, 20, 16, 16 };
    private static final float[] COVER = { 69, 37, 24, 24 };
    private static final float[] ANTENNA = { 93, 40, 6, 40 };
    private static final float[] CLIP = { 48, 74, 18, 34 };
    private static final float[] METAL = { 66, 74, 8, 8 };
    private static final float[] DARK = { 74, 74, 8, 8 };
    private static final float[] HOOD = { 82, 74, 24, 6 };

    /**
     * Block and sky light are both packed at 15, the maximum.
     */
    private static final int FULL_BRIGHT = 0xF000F0;

    // --- Model geometry --------------------------------------------------------------------

    private static final float HALF_X = 1.75F;
    private static final float FACE = 0.8F;
    private static final float CHAMFER = 0.2F;
    private static final float HEIGHT = 9.2F;
    private static final float HINGE_Y = 5.15F;
    private static final float HINGE_Z = 1.12F;

    // --- Glow kinds, passed to the glow shader as a u offset of kind * 4 -------------------

    private static final int HALO = 0;
    private static final int RING = 1;
    private static final int STAR = 2;

    // --- Strike time memory ----------------------------------------------------------------

    private static long lastAge = Long.MIN_VALUE;
    private static long ageAt;

    public static void register() {
        BuiltinItemRendererRegistry.INSTANCE.register(ModItems.STELLAR_REMOTE, new RemoteRenderer());
        // The icon is loaded as an extra model for the GUI; everything else is drawn.
        ModelLoadingPlugin.register(context -> context.addModels(ICON));
        CoreShaderRegistrationCallback.EVENT.register(context -> {
            // The vertex format given here must match the one the GLOW and SCREEN layers are built
            // with (field_1575). Each time the callback runs, the consumer replaces the static
            // field.
            context.register(new class_2960("shooting_star_demo", "armillary_glow"), class_290.field_1575,
                    shader -> glowShader = shader);
            context.register(new class_2960("shooting_star_demo", "remote_screen"), class_290.field_1575,
                    shader -> screenShader = shader);
        });
    }

    // =============================================================================================
    // Entry point
    // =============================================================================================

    @Override
    public void render(class_1799 stack, class_811 mode, class_4587 matrices,
                       class_4597 vertices, int light, int overlay) {
        class_310 client = class_310.method_1551();

        if (mode == class_811.field_4317) {
            matrices.method_22903();
            // renderItem draws the model offset by half a block on each axis; this translation
            // cancels that.
            matrices.method_46416(0.5F, 0.5F, 0.5F);
            client.method_1480().method_23179(
                    stack, mode, false, matrices, vertices, light, overlay,
                    client.method_1554().getModel(ICON));
            // The pose is popped before returning so the caller's stack stays balanced.
            matrices.method_22909();
            return;
        }

        float time = strikeTime();
        // Wall-clock milliseconds are wrapped to one hour before the float conversion. This keeps
        // clock within 0..3600 s, where a float still resolves about a quarter of a millisecond;
        // the animations jump once each time it wraps.
        float clock = (class_156.method_658() % 3_600_000L) / 1000F;
        // The lid opens over the first five ticks and closes again between ticks 496 and 506.
        float lidPhase = time < 0 ? 0F : 1F - class_3532.method_15363((time - 486F - 10F) / 10F, 0F, 1F);
        // Example: at tick 2.5, easeOut(0.5) = 0.875. At time -1, lidPhase is 0, so the lid stays
        // shut.
        float coverOpen = easeOut(class_3532.method_15363(time / 5F, 0F, 1F)) * lidPhase;
        boolean firstPerson = mode.method_29998();

        matrices.method_22903();
        // This centres the model on x and z and puts its base (y = 0) on the item's bottom face.
        // The lanyard loop still reaches 0.89 px below the base.
        matrices.method_46416(0.5F, 0.0F, 0.5F);
        matrices.method_22905(1.0F / 16.0F, 1.0F / 16.0F, 1.0F / 16.0F); // 1 model unit = 1 px

        class_4587.class_4665 body = matrices.method_23760();
        body(body, vertices.getBuffer(BODY), light, overlay);
        // The button is held down from tick 7 to tick 12.
        float press = time >= 7F && time < 12F ? 1F : 0F;
        button(body, vertices.getBuffer(LIT), overlay, press, time);
        // The screen animates with the wall clock.
        screen(body, vertices.getBuffer(RemoteRenderTypes.SCREEN), clock, time);

        // Rotate the lid about its hinge.
        matrices.method_22903();
        // Translate to the hinge, rotate, then translate back. This turns the lid about the hinge
        // line (y 5.15, z 1.12, the top front edge of the button housing); without the
        // translations it would swing about the model origin.
        matrices.method_46416(0, HINGE_Y, HINGE_Z);
        // Negative degrees lift the lid's free lower edge up over the hinge and out in front of
        // the screen; full open is 118 degrees.
        matrices.method_22907(class_7833.field_40714.rotationDegrees(-118.0F * coverOpen));
        matrices.method_46416(0, -HINGE_Y, -HINGE_Z);
        // Translucent, so the screen stays visible behind the lid.
        cover(matrices.method_23760(), vertices.getBuffer(CLEAR), light, overlay);
        // Only the lid is rotated. After this pop, the glows use the unrotated body pose again.
        matrices.method_22909();

        glow(matrices.method_23760(), vertices.getBuffer(RemoteRenderTypes.GLOW),
                clock, time, coverOpen, firstPerson);
        matrices.method_22909();
    }

    // =============================================================================================
    // Spell timeline
    // =============================================================================================

    /**
     * Phase of the local player's newest spell in ticks, or -1 when none is showing. The span from
     * tick 9 to the skill's strike is stretched so every strike lands at tick 352.
     */
    private static float strikeTime() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            return -1F;
        }
        // The newest effect (lowest age) cast by the local player wins.
        SpellFx freshest = null;
        int strikeTick = 352;
        for (StarSkill skill : StarSkill.values()) {
            SpellFx latest = FxManager.latest(skill);
            // Only effects whose caster is the local player's entity id count. The strict
            // comparison keeps the earlier skill in StarSkill order when two effects have the same
            // age.
            if (latest != null && latest.casterId() == client.field_1724.method_5628()
                    && (freshest == null || latest.age() < freshest.age())) {
                freshest = latest;
                // Tick at which this skill strikes.
                strikeTick = switch (skill) {
                    case GUNGNIR -> 322;
                    case SEVEN_STARS -> 290;
                    default -> 352;
                };
            }
        }
        if (freshest == null) {
            return -1F;
        }
        // Example: at speed 2 one tick lasts 25 ms, so 30 ms after the age last changed adds 1.2
        // ticks. The cap of 2 stops the estimate from running past the next update when that
        // update is late.
        long now = class_156.method_658();
        // lastAge and ageAt are static, so every remote drawn shares them; they restart whenever
        // the newest effect's age changes.
        if (freshest.age() != lastAge) {
            lastAge = freshest.age();
            ageAt = now;
        }
        // Smooth between age updates with wall time, capped at one update's worth of ticks.
        float age = freshest.age()
                + class_3532.method_15363((now - ageAt) / (50F / freshest.speed()), 0.0F, Math.max(1.0F, freshest.speed()));
        // Stretches the span from tick 9 to this skill's strike onto ticks 9 to 352, and leaves
        // the ticks on either side unscaled, so the screen, bloom and button hit their strike cues
        // at the same phase for every skill. With GUNGNIR (strikeTick 322), age 165.5 maps to 9 + 156.5
        // * 343 / 313 = 180.5, and age 330 maps to 360.
        float phase = age < 9F ? age
                : age < strikeTick ? 9F + (age - 9F) * 343F / (strikeTick - 9)
                : 352F + (age - strikeTick);
        // Past 526, which is 174 ticks after the strike, no spell is reported; the lid has already
        // been closed since tick 506.
        return phase > 526F ? -1F : phase;
    }

    /**
     * Cubic ease-out that maps 0 to 0, 0.5 to 0.875 and 1 to 1.
     */
    private static float easeOut(float t) {
        return 1F - (1F - t) * (1F - t) * (1F - t);
    }

    // =============================================================================================
    // Model: body
    // =============================================================================================

    /** The chamfered body, hood and base, then grips, face parts, keys, screws, clip and antenna. */
    private void body(class_4587.class_4665 pose, class_4588 buffer, int light, int overlay) {
        prism(pose, buffer, light, overlay, HALF_X, FACE, CHAMFER, 0, HEIGHT, FRONT, BACK, SIDE, TOP);
        // Hood on top of the body.
        prism(pose, buffer, light, overlay, 1.5F, 0.62F, 0.18F, HEIGHT, 9.599999F,
                HOOD, HOOD, HOOD, TOP);

        float chamfer = 0.18F;
        float rearDepth = 0.66F;
        float base = -0.30F;
        float backRim = 1.55F;
        prism(pose, buffer, light, overlay, backRim, rearDepth, chamfer, base, 0, DARK, DARK, DARK, DARK);

        // Side grips, then the screen bezel, its top rim and the button housing.
        box(pose, buffer, light, overlay, 1.73F, 0.7F, -0.52F, 1.88F, 5.5F, 0.52F, GRIP, GRIP, GRIP, DARK);
        box(pose, buffer, light, overlay, -1.88F, 0.7F, -0.52F, -1.73F, 5.5F, 0.52F, GRIP, GRIP, GRIP, DARK);
        box(pose, buffer, light, overlay, -1.40F, 5.95F, 0.78000003F, 1.40F, 8.75F, 0.93F, BEZEL, DARK, DARK, DARK);
        box(pose, buffer, light, overlay, -1.46F, 8.72F, 0.78000003F, 1.46F, 8.92F, 1.1600001F, HOOD, HOOD, HOOD, HOOD);
        box(pose, buffer, light, overlay, -1.08F, 2.75F, 0.78000003F, 1.08F, 5.15F, 1.12F, HOUSING, DARK, DARK, DARK);

        // Hinge bar above the button housing.
        box(pose, buffer, light, overlay, -1.16F, 5.09F, 1.04F, 1.16F, 5.29F, 1.24F, METAL, METAL, METAL, METAL);

        // Six keys in two rows, each with its own tile.
        for (int i = 0; i < 6; i++) {
            float cx = ((i % 3) - 1) * 0.98F;
            float cy = i < 3 ? 1.30F : 0.50F;
            // Key i uses the 8 by 8 tile at u = 8i on row 74. Keys 0 to 5 fill u 0..47, which ends
            // where CLIP starts at 48.
            float[] cap = { i * 8F, 74, 8, 8 };
            box(pose, buffer, light, overlay, cx - 0.40F, cy, 0.78000003F, cx + 0.40F, cy + 0.58F, 0.94F, cap, DARK, DARK, DARK);
        }

        // Corner screws on the face.
        for (int i = 0; i < 4; i++) {
            float cx = (i % 2 == 0 ? -1 : 1) * 1.40F;
            float cy = i < 2 ? 0.25F : 9.00F;
            box(pose, buffer, light, overlay, cx - 0.08F, cy - 0.08F, 0.79F, cx + 0.08F, cy + 0.08F, 0.84000003F, METAL, METAL, METAL, METAL);
        }

        // Belt clip on the back and its top lip.
        box(pose, buffer, light, overlay, -0.85F, 3.20F, -0.96000004F, 0.85F, 8.20F, -0.78000003F, CLIP, CLIP, DARK, DARK);
        box(pose, buffer, light, overlay, -0.85F, 8.20F, -0.96000004F, 0.85F, 8.45F, -0.70F, DARK, DARK, DARK, DARK);

        // Antenna: base, mast, rod and tip.
        box(pose, buffer, light, overlay, -1.46F, 9.599999F, -0.26F, -0.94F, 10.3F, 0.26F, DARK, DARK, DARK, DARK);
        box(pose, buffer, light, overlay, -1.34F, 10.3F, -0.14F, -1.06F, 12.0F, 0.14F, ANTENNA, ANTENNA, ANTENNA, DARK);
        box(pose, buffer, light, overlay, -1.28F, 12.0F, -0.08F, -1.12F, 13.6F, 0.08F, METAL, METAL, METAL, METAL);
        box(pose, buffer, light, overlay, -1.36F, 13.6F, -0.16F, -1.04F, 13.92F, 0.16F, DARK, DARK, DARK, DARK);

        // Lanyard loop at the bottom.
        box(pose, buffer, light, overlay, -0.34F, -0.75F, -0.08F, -0.20F, -0.30F, 0.08F, METAL, METAL, METAL, METAL);
        box(pose, buffer, light, overlay, 0.20F, -0.75F, -0.08F, 0.34F, -0.30F, 0.08F, METAL, METAL, METAL, METAL);
        box(pose, buffer, light, overlay, -0.34F, -0.89F, -0.08F, 0.34F, -0.75F, 0.08F, METAL, METAL, METAL, METAL);
    }

    // =============================================================================================
    // The button
    // =============================================================================================

    /**
     * Three overlapping full-bright slabs form a rounded button; it stands 0.46 proud of the housing
     * and sinks to 0.14 when pressed.
     */
    private void button(class_4587.class_4665 pose, class_4588 buffer, int overlay, float press, float time) {
        // Pressed, the lift is 0.46 - 0.32 = 0.14.
        float lift = 0.46F - 0.32F * press;
        // 0xD0 scales each colour channel to 208/255, about 82 %. This uses the same running
        // window, ticks 0 to 486, as the screen and the glows.
        int tint = time >= 0 && time < 486F ? 0xFFFFFFFF : 0xFFD0D0D0; // dimmed when no spell runs
        float cy = 3.95F;
        // The wide, tall and square slabs overlap into a cross with cut corners. The lowest edge,
        // at 3.23, stays above the lid's bottom wall, which tops out at 2.84.
        box(pose, buffer, FULL_BRIGHT, overlay, -0.74F, cy - 0.50F, 1.12F, 0.74F, cy + 0.50F, 1.12F + lift, BUTTON, BUTTON, BUTTON, BUTTON, tint);
        box(pose, buffer, FULL_BRIGHT, overlay, -0.52F, cy - 0.72F, 1.12F, 0.52F, cy + 0.72F, 1.12F + lift, BUTTON, BUTTON, BUTTON, BUTTON, tint);
        // The square slab stands 0.06 proud of the other two, so the button's front reaches z 1.64
        // at rest. The lid's front plate begins at 1.72, so the closed lid clears it by 0.08.
        box(pose, buffer, FULL_BRIGHT, overlay, -0.60F, cy - 0.60F, 1.12F, 0.60F, cy + 0.60F, 1.12F + lift + 0.06F, BUTTON, BUTTON, BUTTON, BUTTON, tint);
    }

    // =============================================================================================
    // The cover
    // =============================================================================================

    /** A hollow lid over the button: front plate, two side walls and a bottom wall. */
    private void cover(class_4587.class_4665 pose, class_4588 buffer, int light, int overlay) {
        // z0 is the housing's front face, so the lid walls sit flush on it. The side walls start
        // at x = 1.0, outside the button's 0.74 half-width.
        float z0 = 1.12F;
        float z1 = 1.84F;
        float y0 = 2.7F;
        box(pose, buffer, light, overlay, -1.14F, y0, z1 - 0.12F, 1.14F, HINGE_Y, z1, COVER, COVER, COVER, COVER);
        box(pose, buffer, light, overlay, -1.14F, y0, z0, -1.0F, HINGE_Y, z1 - 0.12F, COVER, COVER, COVER, COVER);
        box(pose, buffer, light, overlay, 1.0F, y0, z0, 1.14F, HINGE_Y, z1 - 0.12F, COVER, COVER, COVER, COVER);
        box(pose, buffer, light, overlay, -1.0F, y0, z0, 1.0F, y0 + 0.14F, z1 - 0.12F, COVER, COVER, COVER, COVER);
    }

    // =============================================================================================
    // The screen
    // =============================================================================================

    /**
     * The screen is not a texture: the shader draws it per pixel (see remote_screen), and each
     * vertex carries the state it needs. u = progress step * 4, r = scrolling clock, g = power-on,
     * b = pulse phase, a = impact flash.
     */
    private void screen(class_4587.class_4665 pose, class_4588 buffer, float clock, float time) {
        // At time -1, when no spell is shown, every value below is 0.
        boolean running = time >= 0 && time < 486F;
        // Power-on eases in over ticks 9 to 21.
        float turnOn = running ? class_3532.method_15363((time - 9F) / 12F, 0F, 1F) : 0F;
        // Smoothstep, 3t^2 - 2t^3; at tick 15, t is 0.5 and stays 0.5.
        turnOn = turnOn * turnOn * (3F - 2F * turnOn);
        // The fractional part of the beat count gives a 0-to-1 sawtooth on each beat.
        float beat = running && time >= 9F ? (float) (pulse(time) % 1.0) : 0F;
        float impact = running && time >= 352F ? Math.max(0F, 1F - (time - 352F) / 8F) : 0F;
        // Progress to the strike, snapped to twenty steps.
        float progress = running ? class_3532.method_15363((time - 9F) / 343F, 0F, 1F) : 0F;
        // Example: phase 180.5 gives progress 0.5, step 10 and bands 40, so u spans 39 to 41.
        // Steps are 4 apart, so the u ranges of neighbouring steps never overlap.
        float bands = Math.round(progress * 20F) * 4F;
        // Repeats every two seconds.
        float cycle = (clock * 0.5F) % 1F;
        float left = -1.12F;
        float right = 1.12F;
        float bottom = 6.18F;
        float top = 8.52F;
        // Just in front of the bezel.
        float faceZ = 0.935F;
        // The four state values travel in the vertex color, which is stored in 8-bit channels, so
        // each must stay within 0..1 and is quantised to steps of 1/255. Across the quad, u runs
        // from bands - 1 to bands + 1 and v runs from -1 to 1.
        buffer.method_22918(pose.method_23761(), left, bottom, faceZ).method_22913(bands - 1F, -1F)
                .method_22915(cycle, turnOn, beat, impact).method_1344();
        buffer.method_22918(pose.method_23761(), right, bottom, faceZ).method_22913(bands + 1F, -1F)
                .method_22915(cycle, turnOn, beat, impact).method_1344();
        buffer.method_22918(pose.method_23761(), right, top, faceZ).method_22913(bands + 1F, 1F)
                .method_22915(cycle, turnOn, beat, impact).method_1344();
        buffer.method_22918(pose.method_23761(), left, top, faceZ).method_22913(bands - 1F, 1F)
                .method_22915(cycle, turnOn, beat, impact).method_1344();
    }

    // =============================================================================================
    // Geometry helpers
    // =============================================================================================

    /** Octagonal prism with chamfered corners: eight side faces plus capped top and bottom. */
    private void prism(class_4587.class_4665 pose, class_4588 buffer, int light, int overlay, float x, float z, float rim, float y0, float y1, float[] front, float[] back, float[] side, float[] top) {
        // The eight corners run around the x by z rectangle with each corner cut by rim. rim must
        // be smaller than both x and z; an equal value gives a zero-length edge, and its normal
        // divides by zero.
        float[][] ring = { { x - rim, z }, { -x + rim, z }, { -x, z - rim }, { -x, -z + rim }, { -x + rim, -z }, { x - rim, -z }, { x, -z + rim }, { x, z - rim } };
        for (int i = 0; i < 8; i++) {
            float[] a = ring[i];
            float[] b = ring[(i + 1) % 8];
            // For this winding, the edge normal (dz, -dx) points outward. Edge 0 runs from +x to
            // -x at +z and gets +z, the front.
            float nx = b[1] - a[1];
            float nz = a[0] - b[0];
            float length = (float) Math.sqrt(nx * nx + nz * nz);
            nx /= length;
            nz /= length;
            // Axis-aligned faces score at least 0.90 on one axis. Chamfer normals, near 0.707 on
            // both axes, fall through to the strip below.
            float[] tile = nz > 0.90F ? front : nz < -0.90F ? back : side;
            // Chamfer faces take a one-pixel-wide strip of the side tile.
            if (Math.abs(nx) < 0.90F && Math.abs(nz) < 0.90F) {
                tile = new float[] { side[0], side[1], 1F, side[3] };
            }
            quad(pose, buffer, light, overlay, -1, new Vector3f(nx, 0, nz), tile, b[0], y0, b[1], a[0], y0, a[1], a[0], y1, a[1], b[0], y1, b[1]);
        }
        // Three quads tile each cap: the front band, the middle rectangle and the back band. Each
        // quad gets the whole top tile.
        int[][] cap = { { 0, 1, 2, 7 }, { 7, 2, 3, 6 }, { 6, 3, 4, 5 } };
        for (int[] q : cap) {
            float[] a = ring[q[0]];
            float[] b = ring[q[1]];
            float[] c = ring[q[2]];
            float[] d = ring[q[3]];
            // The top cap lists its corners a, d, c, b and the bottom cap b, c, d, a. The reversed
            // order makes each face point outward.
            quad(pose, buffer, light, overlay, -1, new Vector3f(0, 1, 0), top, a[0], y1, a[1], d[0], y1, d[1], c[0], y1, c[1], b[0], y1, b[1]);
            quad(pose, buffer, light, overlay, -1, new Vector3f(0, -1, 0), top, b[0], y0, b[1], c[0], y0, c[1], d[0], y0, d[1], a[0], y0, a[1]);
        }
    }

    /** Axis box as six quads (normals face the outside) with one UV tile per face class. */
    private void box(class_4587.class_4665 pose, class_4588 buffer, int light, int overlay, float x0, float y0, float z0, float x1, float y1, float z1, float[] front, float[] back, float[] side, float[] top) {
        box(pose, buffer, light, overlay, x0, y0, z0, x1, y1, z1, front, back, side, top, 0xFFFFFFFF);
    }

    private void box(class_4587.class_4665 pose, class_4588 buffer, int light, int overlay, float x0, float y0, float z0, float x1, float y1, float z1, float[] front, float[] back, float[] side, float[] top, int color) {
        quad(pose, buffer, light, overlay, color, new Vector3f(0, 0, 1), front, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1);
        quad(pose, buffer, light, overlay, color, new Vector3f(0, 0, -1), back, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0);
        quad(pose, buffer, light, overlay, color, new Vector3f(1, 0, 0), side, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1);
        quad(pose, buffer, light, overlay, color, new Vector3f(-1, 0, 0), side, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0);
        quad(pose, buffer, light, overlay, color, new Vector3f(0, 1, 0), top, x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0);
        quad(pose, buffer, light, overlay, color, new Vector3f(0, -1, 0), top, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1);
    }

    /**
     * p holds x, y, z for each of the four corners in turn, so it needs at least 12 values.
     */
    private void quad(class_4587.class_4665 pose, class_4588 buffer, int light, int overlay, int argb, Vector3fc direction, float[] tile, float... p) {
        // The UV corners pair with the positions as bottom-left, bottom-right, top-right, top-left
        // of the tile; v grows downward on the sheet.
        float[][] uv = { { 0, 1 }, { 1, 1 }, { 1, 0 }, { 0, 0 } };
        for (int i = 0; i < 4; i++) {
            // Tiles are in sheet pixels. FRONT {0, 0, 28, 74} maps to u 0..0.21875 and v
            // 0..0.578125.
            buffer.method_22918(pose.method_23761(), p[i * 3], p[i * 3 + 1], p[i * 3 + 2]).method_39415(argb)
                .method_22913((tile[0] + tile[2] * uv[i][0]) / SHEET, (tile[1] + tile[3] * uv[i][1]) / SHEET)
                .method_22922(overlay).method_22916(light)
                .method_23763(pose.method_23762(), direction.x(), direction.y(), direction.z())
                .method_1344();
        }
    }

    // =============================================================================================
    // Glow and camera-facing billboards
    // =============================================================================================

    /** Additive glows: screen bloom, button halo, antenna beacon and the three status LEDs. */
    private void glow(class_4587.class_4665 pose, class_4588 buffer, float clock, float time, float coverOpen, boolean firstPerson) {
        // The model-view matrix times the pose maps model pixels into camera space; its inverse
        // carries the camera axes back into model space.
        Matrix4f worldView = new Matrix4f(RenderSystem.getModelViewMatrix()).mul(pose.method_23761());
        // Camera right and up axes expressed in model space, for the billboards.
        Matrix3f inverse = new Matrix3f(worldView).invert();
        // The inverse also undoes the 1/16 scale, so both axes are normalized. This keeps
        // billboard sizes in model pixels.
        Vector3f right = inverse.transform(new Vector3f(1, 0, 0)).normalize();
        Vector3f up = inverse.transform(new Vector3f(0, 1, 0)).normalize();
        boolean running = time >= 0 && time < 486F;
        // Bloom over the screen, brighter once locked on and flashing at the strike.
        Vector3f screen = new Vector3f(0, 7.35F, 1.0F);
        Vector3f sx = new Vector3f(1, 0, 0);
        Vector3f sy = new Vector3f(0, 1, 0);
        float flash = running && time >= 352F ? Math.max(0F, 1F - (time - 352F) / 8F) : 0F;
        // The alpha 0.22 + 0.90 * flash reaches 1.12 at the strike, and corner clamps it to 1.
        // Before tick 9 the alpha is 0.22 * 0.35, about 0.077.
        plane(pose, buffer, screen, sx, sy, 1.9F, 1.7F, HALO, 1.0F, 0.12F, 0.16F, (0.22F * (running && time >= 9F ? 1F : 0.35F) + 0.90F * flash));
        Vector3f button = new Vector3f(0, 3.95F, 1.6700001F);
        // The button halo grows as the lid opens and breathes faster while a spell runs.
        float breath = 0.75F + 0.25F * class_3532.method_15374(clock * (running ? 9F : 2F));
        // size is a half-width: 1.4 with the lid shut and 2.6 fully open.
        billboard(pose, buffer, right, up, button, 1.4F + 1.2F * coverOpen, HALO, 1.0F, 0.10F, 0.14F, (0.12F + 0.40F * coverOpen) * breath);
        // While running, this is a square wave with a period of 2pi/18, about 0.35 s. When idle,
        // it blinks for 0.12 s every 1.4 s.
        float warn = running ? class_3532.method_15374(clock * 18F) > 0 ? 1F : 0.25F : (clock % 1.4F) < 0.12F ? 1F : 0.15F;
        // Antenna beacon: a red halo with a pale star at its core.
        Vector3f tip = new Vector3f(-1.20F, 13.76F, 0);
        billboard(pose, buffer, right, up, tip, 0.9F + 0.6F * warn, HALO, 1.0F, 0.12F, 0.15F, 0.80F * warn);
        billboard(pose, buffer, right, up, tip, 0.45F, STAR, 1.0F, 0.8F, 0.8F, 0.9F * warn);
        // Status LEDs: green always on, red while a spell runs, amber blinking.
        float[][] lamps = { { 0.30F, 1.0F, 0.45F }, { 1.0F, 0.12F, 0.15F }, { 1.0F, 0.65F, 0.15F } };
        for (int i = 0; i < 3; i++) {
            Vector3f led = new Vector3f(-0.5F + 0.5F * i, 5.68F, 0.83F);
            // While running, amber's period is 2pi/11, about 0.57 s. When idle, it blinks for 0.1
            // s every 2 s.
            float on = i == 0 ? 1F : i == 1 ? (running ? 1F : 0.12F) : running
                    ? class_3532.method_15374(clock * 11F) > 0 ? 1F : 0.2F
                    : (clock % 2F) < 0.1F ? 1F : 0.1F;
            plane(pose, buffer, led, sx, sy, 0.24F, 0.24F, HALO, lamps[i][0], lamps[i][1], lamps[i][2], 0.9F * on);
        }
    }

    /**
     * Screen beat count: 0.6 beats per second from tick 9, then from tick 29 rising steadily to
     * 4 beats per second at the strike (tick 352).
     */
    private static double pulse(double time) {
        int start = 29;
        if (time < start) {
            // Ticks are converted to seconds at 20 per second, starting from 0 at tick 9.
            return (time - 9.0D) / 20D * 0.6D;
        }
        // The span is 323 / 20 = 16.15 s. The rate is 0.6 + 3.4 * (fraction / span)^2 beats per
        // second, and the cubic term is its integral, added to the 0.6 beats counted by tick 29. At
        // the strike the count is 0.6 + 9.69 + 18.30, about 28.6 beats. Past tick 352 the
        // fraction is capped, so the count holds still.
        double span = (352 - start) / 20D;
        double fraction = Math.min(time - start, 352 - start) / 20D;
        double eased = fraction / span;
        return 0.6D + 0.6D * fraction + 3.4D * span * eased * eased * eased / 3D;
    }

    /** Camera-facing square glow. */
    private static void billboard(class_4587.class_4665 pose, class_4588 buffer, Vector3fc right, Vector3fc up,
                                  Vector3fc center, float size, int kind, float r, float g, float b, float a) {
        plane(pose, buffer, center, right, up, size, size, kind, r, g, b, a);
    }

    /** Glow quad spanned by two axes; nearly invisible ones are skipped. */
    private static void plane(class_4587.class_4665 pose, class_4588 buffer, Vector3fc center, Vector3fc axisA, Vector3fc axisB,
                              float a, float b, int kind, float r, float g, float bl, float alpha) {
        // 0.004 is about one step of 8-bit alpha (1/255, about 0.0039).
        if (alpha <= 0.004F) {
            return;
        }
        // The glow kind is encoded as u = kind * 4 with 1 added or subtracted: HALO spans -1..1,
        // RING 3..5 and STAR 7..9. Each range is 2 wide on a spacing of 4, so the ranges never
        // overlap.
        float u = kind * 4F;
        // a and b are half-extents along the two axes.
        corner(pose, buffer, center, axisA, axisB, -a, -b, u - 1, -1, r, g, bl, alpha);
        corner(pose, buffer, center, axisA, axisB, a, -b, u + 1, -1, r, g, bl, alpha);
        corner(pose, buffer, center, axisA, axisB, a, b, u + 1, 1, r, g, bl, alpha);
        corner(pose, buffer, center, axisA, axisB, -a, b, u - 1, 1, r, g, bl, alpha);
    }

    private static void corner(class_4587.class_4665 pose, class_4588 buffer, Vector3fc center, Vector3fc axisA, Vector3fc axisB, float a, float b, float u, float v, float r, float g, float bl, float alpha) {
        // Only alpha is clamped here, so callers keep r, g and b within 0..1.
        buffer.method_22918(pose.method_23761(), center.x() + axisA.x() * a + axisB.x() * b,
                center.y() + axisA.y() * a + axisB.y() * b, center.z() + axisA.z() * a + axisB.z() * b)
            .method_22913(u, v).method_22915(r, g, bl, Math.min(1.0F, alpha)).method_1344();
    }

    @Environment(EnvType.CLIENT)
    private static final class RemoteRenderTypes extends class_1921 {

        /**
         * The shader is read through a supplier at draw time. The layer is built when the class
         * loads, before the callback has set glowShader, and a later reassignment is picked up on
         * the next draw.
         */
        static final class_1921 GLOW = method_24049("shooting_star_demo_remote_glow",
                class_290.field_1575, class_293.class_5596.field_27382, 256, false, true,
                class_1921.class_4688.method_23598()
                    .method_34578(new class_4668.class_5942(() -> RemoteRenderer.glowShader))
                    .method_23615(field_21367).method_23616(field_21350)
                    .method_23603(field_21345)
                    .method_23617(false));

        // The screen is a single quad drawn entirely by its shader.
        static final class_1921 SCREEN = method_24049("shooting_star_demo_remote_screen",
                class_290.field_1575, class_293.class_5596.field_27382, 256, false, true,
                class_1921.class_4688.method_23598()
                    .method_34578(new class_4668.class_5942(() -> RemoteRenderer.screenShader))
                    .method_23615(field_21370).method_23603(field_21345)
                    .method_23617(false));

        private RemoteRenderTypes() {
            // This constructor is never called. The subclass exists so the layer definitions above
            // can use the inherited builders and fields unqualified.
            super("", class_290.field_1592, class_293.class_5596.field_27382, 0, false, false, () -> {
            }, () -> {
            });
        }
    }
}
