#version 330 core

// Gungnir's launcher over the space film: the ring with its lights and spin, and the spear
// loaded, clamped and fired. Lengths are in km.

uniform sampler2D DiffuseSampler;
uniform vec2 ScreenSize;
uniform vec3 CamFwd;
uniform vec3 CamUp;
uniform vec3 CamRight;
uniform vec3 RingRel;
uniform vec3 RingAxis;
uniform vec3 RingRef;  // in-plane direction of angle 0
uniform vec3 SpearRel;
uniform vec3 SpearDir; // toward the tip
uniform vec4 M0; // tan(vfov/2), seconds, seed, ring radius
uniform vec4 M1; // glow, load, lock, spin
uniform vec4 M2; // spear visible, seconds since release (-1 before), spear length, lap

in vec2 texCoord;
out vec4 fragColor;

const vec3 GOLD = vec3(1.0, 0.79, 0.63);

float band(float x, float width) {
    return exp(-x * x / (width * width));
}

vec2 toSegment(vec3 dir, vec3 a, vec3 b) {
    vec3 ab = b - a;
    float db = dot(dir, ab);
    float s = clamp((dot(dir, a) * db - dot(a, ab)) / max(dot(ab, ab) - db * db, 1e-6), 0.0, 1.0);
    vec3 q = a + ab * s;
    return vec2(length(dir * max(dot(q, dir), 0.0) - q), s);
}

void main() {
    vec3 col = texture(DiffuseSampler, texCoord).rgb;
    vec2 p = (gl_FragCoord.xy - 0.5 * ScreenSize) / (0.5 * ScreenSize.y);
    vec3 dir = normalize(CamFwd + (p.x * CamRight + p.y * CamUp) * M0.x);

    float t = dot(RingRel, RingAxis) / dot(dir, RingAxis);
    vec3 h = dir * t - RingRel;
    float across = abs(length(h) - M0.w) / (M0.w * 0.05);
    if (t > 0.0 && across < 1.0) {
        float angle = atan(dot(h, cross(RingAxis, RingRef)), dot(h, RingRef));
        float lights = step(0.7, fract(angle / 6.2831853 * 24.0 - M1.w * M0.y * 3.0 + M0.z));
        col = vec3(0.3, 0.3, 0.34) * (1.0 - across * 0.5)
                + GOLD * lights * (M1.x + M2.w) + vec3(1.0) * M1.z * 0.5;
    }

    float len = M2.z;
    // At least one pixel across, however far the camera stands, as the planets' discs are.
    float wide = length(SpearRel) * 2.0 * M0.x / ScreenSize.y;
    vec2 spear = toSegment(dir, SpearRel - SpearDir * len * 0.5, SpearRel + SpearDir * len * 0.5);
    if (M2.x > 0.5 && spear.x < max(len * 0.015, wide)) {
        col = mix(vec3(0.55, 0.5, 0.45), GOLD * 1.5, spear.y * (0.3 + 0.7 * M1.y));
    }
    if (M2.y >= 0.0) {
        vec2 trail = toSegment(dir, SpearRel - SpearDir * len * (0.5 + M2.y * 20.0), SpearRel);
        col += GOLD * band(trail.x, max(len * 0.02, wide)) * exp(-M2.y * 0.8) * 2.0;
    }
    fragColor = vec4(col, 1.0);
}
