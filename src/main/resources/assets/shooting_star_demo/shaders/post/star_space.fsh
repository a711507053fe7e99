#version 330 core

// The Shooting Star's space film: sky and galaxy, the Sun and planets, Earth and the Moon, the
// galactic gun's spark and the beam, revealed over the world by cover.

uniform sampler2D DiffuseSampler;
uniform vec2 ScreenSize;
uniform sampler2D MilkyTop;  // the galaxy face-on, disc radius = half the image
uniform sampler2D MilkyWay;  // all-sky panorama in galactic coordinates
uniform sampler2D EarthDay;  // Earth's surface, equirectangular
uniform vec3 CamFwd;
uniform vec3 CamUp;
uniform vec3 CamRight;
uniform vec3 EarthRel;   // Earth radii
uniform vec3 MoonRel;    // Earth radii
uniform vec3 EarthX;
uniform vec3 EarthY;
uniform vec3 EarthZ;
uniform vec3 SunDir;
uniform vec3 SiteN;
uniform vec3 SunRelS;    // AU
uniform vec4 Planet[7];  // AU: position, radius
uniform vec3 Ecliptic;
uniform vec3 SaturnPole;
uniform vec3 GalaxyN;
uniform vec3 ToCentre;
uniform vec3 CentreRel;  // light-years
uniform vec3 GunRel;     // light-years
uniform vec3 BeamDir;
uniform vec4 S0; // tan(vfov/2), seconds, seed, cover
uniform vec4 S1; // near Earth, travel, dissolve, Moon radius
uniform vec4 S2; // Sun radius, flat, beam, frame
uniform vec4 S3; // AU in light-years, galaxy radius in light-years, 0, 0

in vec2 texCoord;
out vec4 fragColor;

const float PI = 3.14159265;
const vec3 PLANETS[7] = vec3[](vec3(0.6, 0.57, 0.55), vec3(0.95, 0.85, 0.6), vec3(0.85, 0.45, 0.3),
        vec3(0.85, 0.75, 0.6), vec3(0.9, 0.8, 0.55), vec3(0.6, 0.85, 0.9), vec3(0.35, 0.5, 0.95));

float hash(vec3 p) {
    return fract(sin(dot(p, vec3(12.9898, 78.233, 37.719))) * 43758.5453);
}

float band(float x, float width) {
    return exp(-x * x / (width * width));
}

// Distance along the ray to a sphere, -1 on a miss.
float sphere(vec3 dir, vec3 c, float r) {
    float b = dot(c, dir);
    vec3 off = c - dir * b;
    float h = r * r - dot(off, off);
    return h < 0.0 || b < 0.0 ? -1.0 : b - sqrt(h);
}

void main() {
    vec2 p = (gl_FragCoord.xy - 0.5 * ScreenSize) / (0.5 * ScreenSize.y);
    vec3 dir = normalize(CamFwd + (p.x * CamRight + p.y * CamUp) * S0.x);
    float pix = 2.0 * S0.x / ScreenSize.y;

    vec3 side = normalize(cross(GalaxyN, ToCentre));
    float lon = atan(dot(dir, side), dot(dir, ToCentre));
    float lat = asin(clamp(dot(dir, GalaxyN), -1.0, 1.0));
    vec3 col = texture(MilkyWay, vec2(fract(lon / (2.0 * PI)), 0.5 - lat / PI)).rgb * (1.0 - S2.y);
    col += vec3(step(0.9985, hash(floor(dir * 500.0) + S0.z)) * (0.7 + 0.3 * sin(S0.y * 3.0 + dir.x * 90.0)));
    col += vec3(1.0, 0.9, 0.7) * band(dot(dir, Ecliptic), 0.03) * 0.04;

    float tDisc = dot(CentreRel, GalaxyN) / dot(dir, GalaxyN);
    if (tDisc > 0.0) {
        vec3 q = dir * tDisc - CentreRel;
        vec2 uv = 0.5 + vec2(dot(q, ToCentre), dot(q, side)) / (2.0 * S3.y);
        if (all(greaterThan(uv, vec2(0.0))) && all(lessThan(uv, vec2(1.0)))) col += texture(MilkyTop, uv).rgb * S2.y;
    }
    col += vec3(1.0, 0.85, 0.7) * band(length(cross(dir, normalize(CentreRel))), 0.15) * (1.0 - S2.y) * 0.3;

    vec3 sunLy = SunRelS * S3.x;
    col += vec3(1.0, 0.95, 0.8) * min(1.0, 1e-3 / dot(sunLy, sunLy)) * band(length(cross(dir, normalize(SunRelS))), pix * 2.0);
    float solar = step(S2.w, 1.5);
    if (sphere(dir, SunRelS, max(S2.x, length(SunRelS) * pix)) > 0.0) col = mix(col, vec3(4.0, 3.8, 3.4), solar);
    for (int i = 0; i < 7; i++) {
        vec3 c = Planet[i].xyz;
        float t = sphere(dir, c, max(Planet[i].w, length(c) * pix));
        if (t > 0.0) {
            vec3 n = normalize(dir * t - c);
            col = mix(col, PLANETS[i] * (0.05 + max(dot(n, normalize(SunRelS - c)), 0.0)), solar);
        }
        if (i == 4) {
            float tr = dot(c, SaturnPole) / dot(dir, SaturnPole);
            float rr = length(dir * tr - c) / Planet[i].w;
            if (tr > 0.0 && rr > 1.3 && rr < 2.3 && (t < 0.0 || tr < t)) col = mix(col, vec3(0.8, 0.72, 0.55), 0.7 * solar);
        }
    }

    if (S1.x > 0.5) {
        float tm = sphere(dir, MoonRel, S1.w);
        if (tm > 0.0) col = vec3(0.6) * (0.03 + max(dot(normalize(dir * tm - MoonRel), SunDir), 0.0));
        float te = sphere(dir, EarthRel, 1.0);
        if (te > 0.0) {
            vec3 n = normalize(dir * te - EarthRel);
            float elon = atan(dot(n, EarthZ), dot(n, EarthX));
            float elat = asin(clamp(dot(n, EarthY), -1.0, 1.0));
            vec3 ground = texture(EarthDay, vec2(fract(elon / (2.0 * PI)), 0.5 - elat / PI)).rgb;
            col = ground * (0.05 + max(dot(n, SunDir), 0.0)) + vec3(1.0, 0.2, 0.28) * band(1.0 - dot(n, SiteN), 1e-4);
        }
    }

    col += vec3(1.0, 0.3, 0.35) * band(length(cross(dir, normalize(GunRel))), pix * 3.0) * step(0.0, dot(dir, GunRel));
    col += vec3(1.0, 0.85, 0.9) * S2.z * band(length(cross(dir, BeamDir)), 0.02) * step(0.0, dot(dir, BeamDir));
    float streak = step(0.93, hash(vec3(floor(atan(dot(dir, CamUp), dot(dir, CamRight)) * 60.0), 0.0, S0.z)));
    col += vec3(0.8, 0.9, 1.0) * streak * S1.y * length(cross(dir, CamFwd)) * 0.6;

    float reveal = S1.z > 0.0 && S1.z < 1.0 ? step(hash(vec3(gl_FragCoord.xy, 1.0)), S1.z) : 1.0;
    fragColor = vec4(mix(texture(DiffuseSampler, texCoord).rgb, col, S0.w * reveal), 1.0);
}
