#version 330 core

// The Shooting Star over the world: the guide ray, the perimeter at R, the beam inside its
// radius, the impact pulses, the target reticle, the bleach and heat of the collapse and the
// dimmed ground after it. Positions are relative to the camera.

uniform sampler2D DiffuseSampler;
uniform sampler2D DepthSampler;
uniform mat4 ProjMat;
uniform mat4 ViewMat;
uniform vec3 Target;
uniform vec4 P0; // beam radius, seconds, seed, ray
uniform vec4 P1; // ray, perimeter, recede, beam
uniform vec4 P2; // seconds since impact (-1 before), bleach, commit, R
uniform vec4 P3; // reticle, pulse phase, floor height, target height
uniform vec4 P4; // after

in vec2 texCoord;
out vec4 fragColor;

const vec3 RED = vec3(1.0, 0.2, 0.282);

vec3 scenePoint() {
    vec4 p = inverse(ProjMat * ViewMat) * vec4(vec3(texCoord, texture(DepthSampler, texCoord).r) * 2.0 - 1.0, 1.0);
    return p.xyz / p.w;
}

float band(float x, float width) {
    return exp(-x * x / (width * width));
}

void main() {
    vec3 col = texture(DiffuseSampler, texCoord).rgb;
    vec3 p = scenePoint();
    float d = length(p.xz - Target.xz);
    float above = step(P3.z, p.y);
    float R = P2.w;
    float near = 1.0 - smoothstep(R * 0.9, R * 1.1, d);

    float ray = max(P0.w, P1.x);
    col += RED * band(d, 1.5) * ray * (0.7 + 0.3 * sin(P0.y * 12.0 + P0.z * 6.2831853));

    float ring = R * (1.0 - 0.6 * P1.z);
    col += RED * band(d - ring, 1.0 + 0.02 * R) * P1.y * above;
    col *= 1.0 - 0.5 * P1.z * step(ring, d);

    float inside = (1.0 - smoothstep(P0.x * 0.9, P0.x, d)) * above;
    col = mix(col, vec3(1.0, 0.9, 0.92), inside * P1.w * (0.85 + 0.15 * sin(P0.y * 40.0 + p.y * 0.1)));

    if (P2.x >= 0.0) col += RED * band(d - P2.x * 60.0, 3.0) * exp(-P2.x * 0.5) * above;
    col = mix(col, vec3(1.0), P2.y * near);
    col += vec3(1.0, 0.35, 0.1) * P2.z * near * above;

    float blink = 0.6 + 0.4 * step(0.5, fract(P3.y));
    float cross = max(band(p.x - Target.x, 0.4), band(p.z - Target.z, 0.4)) * band(p.y - P3.w, 6.0) * near;
    col += RED * cross * P3.x * blink;

    col = mix(col, col * vec3(0.55, 0.35, 0.35), P4.x * near);
    fragColor = vec4(col, 1.0);
}
