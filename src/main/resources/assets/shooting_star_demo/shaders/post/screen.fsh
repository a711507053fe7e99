#version 330 core

// The screen grade of ScreenFx, applied last: shake, aberration, zoom blur, bloom, the
// stopped-time look, vignette, impact frames and flash.

uniform sampler2D DiffuseSampler;
uniform vec2 ScreenSize;
uniform float Time;
uniform vec4 Optics;    // shake, aberration, zoom blur, synthetic share of the frame
uniform vec2 Bloom;     // strength, radius multiplier
uniform vec4 Grade;     // desaturate, contrast, keep hot colours, grain
uniform vec4 Vignette;  // rgb, amount
uniform vec3 Flash;     // light added, may exceed 1
uniform vec4 Impacts[4]; // weight, mode, u, v (y up); weight 0 = none

in vec2 texCoord;
out vec4 fragColor;

float luma(vec3 c) {
    return dot(c, vec3(0.2126, 0.7152, 0.0722));
}

float hash(vec2 p) {
    return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453);
}

// One tap, the red and blue channels pulled apart from the centre.
vec3 tap(vec2 uv) {
    vec2 split = (uv - 0.5) * Optics.y * 0.012;
    return vec3(texture(DiffuseSampler, uv + split).r, texture(DiffuseSampler, uv).g,
            texture(DiffuseSampler, uv - split).b);
}

// An anime-style impact drawing: the frame as flat ink with speed lines around the focus.
vec3 impact(vec3 col, vec2 uv, vec4 im, float aspect) {
    int mode = int(im.y + 0.5);
    vec2 d = (uv - im.zw) * vec2(aspect, 1.0);
    float lines = 12.0 + float(mode % 7) * 4.0;
    float spoke = hash(vec2(floor((atan(d.y, d.x) / 6.2831853 + 0.5) * lines), float(mode)));
    float speed = step(0.7, spoke) * smoothstep(0.08, 0.6, length(d));
    float ink = max(step(0.3 + 0.05 * float(mode % 5), luma(col)), speed);
    if (mode % 2 == 1) ink = 1.0 - ink;
    vec3 paper = mode >= 15 ? vec3(0.55, 0.02, 0.06) : vec3(0.0);
    return mix(paper, vec3(1.0), ink);
}

void main() {
    float aspect = ScreenSize.x / ScreenSize.y;
    vec2 uv = texCoord + Optics.x * 0.012 * vec2(sin(Time * 61.0) + sin(Time * 23.0), cos(Time * 53.0) + sin(Time * 31.0));

    vec3 col = vec3(0.0);
    for (int i = 0; i < 8; i++) {
        col += tap(0.5 + (uv - 0.5) * (1.0 - Optics.z * 0.09 * float(i) / 7.0));
    }
    col /= 8.0;

    vec3 glow = vec3(0.0);
    for (int i = 0; i < 12; i++) {
        float a = float(i) * 0.5235988;
        vec2 o = vec2(cos(a), sin(a)) * Bloom.y * (6.0 + 6.0 * float(i % 2)) / ScreenSize;
        glow += max(texture(DiffuseSampler, uv + o).rgb - 0.6, 0.0);
    }
    col += glow / 12.0 * Bloom.x * 2.0;

    // The stopped-time look belongs to the world, not to a synthetic film frame.
    float world = 1.0 - Optics.w;
    float hot = clamp((col.r - max(col.g, col.b)) * 2.0 + (luma(col) - 0.8) * 3.0, 0.0, 1.0);
    col = mix(col, vec3(luma(col)), Grade.x * (1.0 - Grade.z * hot) * world);
    col = (col - 0.5) * (1.0 + Grade.y * world) + 0.5;
    col += (hash(gl_FragCoord.xy + fract(Time) * 97.0) - 0.5) * Grade.w * 0.3;

    float edge = smoothstep(0.25, 0.85, length((texCoord - 0.5) * vec2(aspect, 1.0)));
    col = mix(col, Vignette.rgb, edge * clamp(Vignette.a, 0.0, 1.0));

    for (int i = 0; i < 4; i++) {
        if (Impacts[i].x > 0.0) col = mix(col, impact(col, texCoord, Impacts[i], aspect), clamp(Impacts[i].x, 0.0, 1.0));
    }
    fragColor = vec4(max(col, 0.0) + Flash, 1.0);
}
