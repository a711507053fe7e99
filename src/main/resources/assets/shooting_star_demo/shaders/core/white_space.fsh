#version 150

uniform sampler2D Sampler0;
uniform vec4 ColorModulator;

in vec2 local;
flat in vec2 size;
flat in ivec4 params;

out vec4 fragColor;

const int PLATE = 0, SHADOW = 1, DISC = 2, ARC = 3, WIPE = 4, SHARD = 5, RETICLE = 6, RULE = 7;
const float TAU = 6.2831853;

vec3 rgb565(int c) {
    return vec3((c >> 11) & 31, (c >> 5) & 63, c & 31) / vec3(31.0, 63.0, 31.0);
}

// Signed distance to a box of the given half size with rounded corners of radius r.
float roundBox(vec2 p, vec2 halfSize, float r) {
    vec2 q = abs(p) - halfSize + r;
    return length(max(q, 0.0)) + min(max(q.x, q.y), 0.0) - r;
}

float cornerRadius(int style, vec2 box) {
    return style == 0 ? 2.0 : style == 1 ? 4.0 : style == 2 ? 8.0 : min(box.x, box.y) * 0.5;
}

float ring(float dist, float radius, float width) {
    return clamp(width * 0.5 - abs(dist - radius) + 0.5, 0.0, 1.0);
}

void main() {
    int mode = params.a & 7;
    int flags = (params.a >> 4) & 7;
    int word = params.r << 8 | params.g;
    float low = float(params.b) / 255.0;
    // Alpha given in eighths through the flags (arc, reticle).
    float eighths = float(flags + 1) / 8.0;
    vec3 color = rgb565(word);
    vec2 p = local * size;
    vec2 c = p - size * 0.5;
    float dist = length(c);
    float alpha = 0.0;

    if (mode == PLATE) {
        float d = roundBox(c, size * 0.5, cornerRadius(flags & 3, size));
        alpha = low * clamp(0.5 - d, 0.0, 1.0);
        if ((flags & 4) != 0 && d > -1.0) color *= 0.8;
    } else if (mode == SHADOW) {
        float margin = (flags & 4) != 0 ? 16.0 : 8.0;
        float d = roundBox(c, size * 0.5 - margin, cornerRadius(flags & 3, size - 2.0 * margin));
        float fall = 1.0 - clamp(d / margin, 0.0, 1.0);
        // The noise texture dithers the soft edge.
        alpha = low * fall * fall + (texture(Sampler0, p / 64.0).r - 0.5) / 255.0;
    } else if (mode == DISC) {
        float r = size.x * 0.5;
        if (flags == 1) alpha = ring(dist, r - 1.0, 1.0);
        else if (flags == 2) alpha = pow(clamp(1.0 - dist / r, 0.0, 1.0), 2.0);
        else if (flags == 3) alpha = ring(dist, r - 1.5, 2.5);
        else alpha = clamp(r - dist + 0.5, 0.0, 1.0);
        if (flags == 4) color *= 0.92 + 0.08 * (-c.y / r);
        alpha *= low;
    } else if (mode == ARC) {
        // The arc runs clockwise from the top over the fraction carried in the low byte.
        float turn = fract(atan(c.x, -c.y) / TAU + 1.0);
        alpha = eighths * ring(dist, size.x * 0.5 - 1.5, 2.0) * step(turn, low);
    } else if (mode == WIPE) {
        // A diagonal white wipe from the top-left; the progress is the 16-bit word.
        float progress = float(word) / 65535.0;
        color = vec3(1.0);
        alpha = low * step((local.x + local.y) * 0.5, progress);
    } else if (mode == SHARD) {
        if ((flags & 4) != 0) {
            // A mirror shard: the world copied into Sampler0 seen around the centre the texture
            // coordinates carry (0..2047 of the screen), turned by the red byte and zoomed by the green.
            float tilt = (float(params.r) / 255.0 - 0.5) * TAU;
            float zoom = 0.8 + float(params.g) / 255.0 * 0.5;
            vec2 centre = size / 2047.0;
            vec2 pixels = 1.0 / vec2(length(vec2(dFdx(local.x), dFdy(local.x))), length(vec2(dFdx(local.y), dFdy(local.y))));
            vec2 offset = mat2(cos(tilt), sin(tilt), -sin(tilt), cos(tilt)) * ((local - 0.5) * pixels)
                    / vec2(textureSize(Sampler0, 0)) / zoom;
            vec2 at = centre + offset;
            color = texture(Sampler0, vec2(at.x, 1.0 - at.y)).rgb;
        }
        alpha = low;
        // A cracking shard shows its cracks along both diagonals.
        if ((flags & 1) != 0 && min(abs(local.x - local.y), abs(local.x + local.y - 1.0)) < 0.02) color *= 0.6;
    } else if (mode == RETICLE) {
        // A ring that widens with hover (the low byte) and four ticks pointing at the centre.
        float r = 7.0 + 2.0 * low;
        float ticks = (abs(c.x) < 0.75 || abs(c.y) < 0.75) && dist > r + 1.0 && dist < 11.5 ? 1.0 : 0.0;
        alpha = eighths * max(ring(dist, r, 1.5), ticks);
    } else {
        // A two-pixel rule drawn from the left over the fraction in the low byte, fading in at the
        // left (flag 1) or out at the right (flag 2); flag 4 keeps its ends hard.
        float x = local.x;
        alpha = clamp(1.5 - abs(c.y), 0.0, 1.0) * step(x, low);
        if ((flags & 4) == 0) {
            if ((flags & 1) != 0) alpha *= smoothstep(0.0, 0.15, x);
            if ((flags & 2) != 0) alpha *= smoothstep(0.0, 0.15, low - x);
        }
    }

    if (alpha <= 0.0) discard;
    fragColor = vec4(color, alpha) * ColorModulator;
}
