#version 330 core

// Gungnir over the world: the mark at R, the incoming glow, the shock front and dust, the
// reticle, the heat, the spire between bottom and top, the trail, the haze, and the telemetry
// grid, shells and schematic. Positions are relative to the camera.

uniform sampler2D DiffuseSampler;
uniform sampler2D DepthSampler;
uniform mat4 ProjMat;
uniform mat4 ViewMat;
uniform vec3 Target;
uniform vec4 P0; // seconds, seed, mark, incoming
uniform vec4 P1; // seconds since impact (-1 before), front radius, R, dust
uniform vec4 P2; // reticle, pulse phase, target height, heat
uniform vec4 P3; // spire, trail, 0, haze
uniform vec4 P4; // top, bottom, spire radius, 1
uniform vec4 P5; // telemetry, shells, schematic, scale

in vec2 texCoord;
out vec4 fragColor;

const vec3 GOLD = vec3(1.0, 0.79, 0.63);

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
    float R = P1.z;
    float inside = 1.0 - step(R, d);

    col += GOLD * band(d - R, 1.0 + 0.01 * R) * P0.z * (0.8 + 0.2 * sin(P0.x * 9.0 + P0.y));
    col += GOLD * band(d, 3.0 + 10.0 * P0.w) * P0.w;
    if (P1.x >= 0.0) col += GOLD * band(d - P1.y, 4.0) * exp(-P1.x * 0.3);
    col = mix(col, vec3(0.45, 0.36, 0.28), P1.w * 0.6 * (1.0 - smoothstep(R, R * 1.5, d)));

    float blink = 0.6 + 0.4 * step(0.5, fract(P2.y));
    float cross = max(band(p.x - Target.x, 0.4), band(p.z - Target.z, 0.4)) * band(p.y - P2.z, 6.0) * inside;
    col += GOLD * cross * P2.x * blink;
    col += vec3(1.0, 0.45, 0.12) * P2.w * (1.0 - smoothstep(0.0, R * 0.5, d));

    float spire = (1.0 - smoothstep(P4.z * 0.9, P4.z, d)) * step(P4.y, p.y) * step(p.y, P4.x);
    col = mix(col, GOLD * 1.2, P3.x * spire * P4.w);
    col += vec3(1.0) * band(d, 1.5) * P3.y;
    col = mix(col, vec3(0.8, 0.7, 0.6), P3.w * 0.5 * (1.0 - exp(-length(p) * 0.004)));

    vec2 cell = abs(fract(p.xz / (8.0 * P5.w)) - 0.5);
    col += GOLD * step(0.47, max(cell.x, cell.y)) * inside * P5.x * 0.3;
    col += GOLD * band(fract(d / max(R, 1.0) * 4.0 - P0.x) - 0.5, 0.05) * inside * P5.y * 0.5;
    col += vec3(0.4, 0.9, 1.0) * band(d - P4.z, 0.5) * P5.z;
    fragColor = vec4(col, 1.0);
}
