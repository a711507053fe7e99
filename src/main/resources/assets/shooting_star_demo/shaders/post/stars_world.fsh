#version 330 core

// The seven stars over the world: each star's fall, lock-on ring and crater, the links between
// them, the mark, the night, the finale ring and the glowing cores. Positions are relative to
// the camera.

uniform sampler2D DiffuseSampler;
uniform sampler2D DepthSampler;
uniform mat4 ProjMat;
uniform mat4 ViewMat;
uniform vec4 Pts[16]; // 0-6: star position, seconds since landing (-1 before); 7-13: crater radius, depth, fall, lock
uniform vec3 Target;
uniform vec4 P0; // seconds, seed, mark, night
uniform vec4 P1; // seconds since the link (-1 before), seconds since the finale (-1 before), sky height, 0
uniform vec4 P2; // brackets, pulse phase, target height, scale
uniform vec4 P3; // 0, 0, cores, 0

in vec2 texCoord;
out vec4 fragColor;

const vec3 STAR = vec3(0.75, 0.85, 1.0);

vec3 scenePoint() {
    vec4 p = inverse(ProjMat * ViewMat) * vec4(vec3(texCoord, texture(DepthSampler, texCoord).r) * 2.0 - 1.0, 1.0);
    return p.xyz / p.w;
}

float band(float x, float width) {
    return exp(-x * x / (width * width));
}

float segment(vec2 p, vec2 a, vec2 b) {
    vec2 ab = b - a;
    return length(p - a - ab * clamp(dot(p - a, ab) / max(dot(ab, ab), 1e-4), 0.0, 1.0));
}

void main() {
    vec3 col = texture(DiffuseSampler, texCoord).rgb * (1.0 - 0.6 * P0.w);
    vec3 p = scenePoint();
    float blink = 0.6 + 0.4 * step(0.5, fract(P2.y));
    float twinkle = 0.85 + 0.15 * sin(P0.x * 7.0 + P0.y * 6.2831853);

    for (int i = 0; i < 7; i++) {
        vec4 star = Pts[i];
        vec4 crater = Pts[7 + i];
        float d = length(p.xz - star.xz);
        col += STAR * band(d - crater.x, 1.5) * crater.w * P2.x * blink;
        vec3 head = vec3(star.x, star.y + P1.z * (1.0 - crater.z), star.z);
        col += STAR * crater.z * twinkle * 60.0 / (1.0 + dot(p - head, p - head));
        if (star.w >= 0.0) {
            col *= 1.0 - 0.4 * (1.0 - smoothstep(crater.x * 0.9, crater.x, d)) * clamp(crater.y / crater.x, 0.0, 1.0);
            col += vec3(1.0, 0.5, 0.2) * band(d - crater.x, 2.0) * exp(-star.w * 0.2);
            col += STAR * band(d, 3.0) * P3.z;
        }
        if (i > 0 && P1.x >= 0.0) col += STAR * band(segment(p.xz, Pts[i - 1].xz, star.xz), 1.0) * clamp(P1.x, 0.0, 1.0);
    }

    float dt = length(p.xz - Target.xz);
    col += STAR * band(dt - 12.0 * P2.w, 1.0) * band(p.y - P2.z, 8.0) * P0.z;
    if (P1.y >= 0.0) col += vec3(1.0) * band(dt - P1.y * 80.0, 6.0) * exp(-P1.y * 0.4);
    fragColor = vec4(col, 1.0);
}
