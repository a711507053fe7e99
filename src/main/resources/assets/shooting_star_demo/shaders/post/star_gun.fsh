#version 330 core

// The galactic railgun against the galaxy seen from beyond its rim: the barrel with its rails
// arming, the muzzle charging, the implosion into black and the shot.

uniform vec2 ScreenSize;
uniform sampler2D MilkyTop; // the galaxy face-on, disc radius = half the image
uniform vec3 CamFwd;
uniform vec3 CamUp;
uniform vec3 CamRight;
uniform vec3 GunRel;    // gun lengths
uniform vec3 GunAxis;   // toward the muzzle
uniform vec3 GunUp;
uniform vec3 GalaxyN;
uniform vec3 CentreDir;
uniform vec4 G0; // tan(vfov/2), seconds, seed, seconds since the shot (-1 before)
uniform vec4 G1; // charge, implode, arm, galaxy angular radius

out vec4 fragColor;

float hash(vec3 p) {
    return fract(sin(dot(p, vec3(12.9898, 78.233, 37.719))) * 43758.5453);
}

float band(float x, float width) {
    return exp(-x * x / (width * width));
}

// Closest approach of the ray to segment a-b: (distance, position 0..1 along the segment).
vec2 toSegment(vec3 dir, vec3 a, vec3 b) {
    vec3 ab = b - a;
    float db = dot(dir, ab);
    float s = clamp((dot(dir, a) * db - dot(a, ab)) / max(dot(ab, ab) - db * db, 1e-6), 0.0, 1.0);
    vec3 q = a + ab * s;
    return vec2(length(dir * max(dot(q, dir), 0.0) - q), s);
}

void main() {
    vec2 p = (gl_FragCoord.xy - 0.5 * ScreenSize) / (0.5 * ScreenSize.y);
    vec3 dir = normalize(CamFwd + (p.x * CamRight + p.y * CamUp) * G0.x);

    vec3 col = vec3(step(0.999, hash(floor(dir * 500.0) + G0.z)) * (0.7 + 0.3 * sin(G0.y * 2.0 + dir.y * 80.0)));
    vec3 a = normalize(cross(GalaxyN, CentreDir));
    vec3 b = cross(CentreDir, a);
    float r = sin(G1.w);
    vec2 disc = vec2(dot(dir, a), dot(dir, b) / max(abs(dot(GalaxyN, CentreDir)), 0.15)) / r;
    if (dot(dir, CentreDir) > 0.0 && dot(disc, disc) < 1.0) col += texture(MilkyTop, 0.5 + 0.5 * disc).rgb;

    float radius = 0.05 * (1.0 - G1.y);
    vec3 muzzle = GunRel + GunAxis * 0.5;
    vec2 hit = toSegment(dir, GunRel - GunAxis * 0.5, muzzle);
    if (hit.x < radius) {
        float shade = sqrt(1.0 - hit.x * hit.x / (radius * radius));
        col = vec3(0.35, 0.36, 0.4) * (0.3 + 0.7 * shade);
        vec3 rim = normalize(cross(GunAxis, cross(dir, GunAxis)));
        col += vec3(1.0, 0.2, 0.28) * G1.z * step(0.8, abs(dot(rim, GunUp))) * step(0.5, fract(hit.y * 20.0 - G0.y * 4.0));
    }
    col += vec3(1.0, 0.5, 0.55) * G1.x * G1.x * band(length(cross(dir, normalize(muzzle))), 0.02 + 0.06 * G1.x);
    col *= 1.0 - G1.y;
    if (G0.w >= 0.0) {
        float beam = toSegment(dir, muzzle, muzzle + GunAxis * 1e4).x;
        col += vec3(1.0, 0.9, 0.95) * band(beam, 0.03 + 0.05 * exp(-G0.w)) * 3.0;
    }
    fragColor = vec4(col, 1.0);
}
