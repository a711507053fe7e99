#version 330 core

// Gungnir's space film: sky, the Sun and planets with Jupiter's fly-by and the asteroid belt,
// Earth and the Moon, the speed of travel and the heat of the entry, revealed over the world by
// cover.

uniform sampler2D DiffuseSampler;
uniform vec2 ScreenSize;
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
uniform vec4 S0; // tan(vfov/2), seconds, seed, cover
uniform vec4 S1; // near Earth, travel, heat, Moon radius
uniform vec4 S2; // Sun radius, belt, swing, frame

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

float sphere(vec3 dir, vec3 c, float r) {
    float b = dot(c, dir);
    vec3 off = c - dir * b;
    float h = r * r - dot(off, off);
    return h < 0.0 || b < 0.0 ? -1.0 : b - sqrt(h);
}

void main() {
    vec2 p = (gl_FragCoord.xy - 0.5 * ScreenSize) / (0.5 * ScreenSize.y);
    vec3 dir = normalize(CamFwd + (p.x * CamRight + p.y * CamUp) * S0.x);
    float pix = 2.0 * S0.x / ScreenSize.y * (1.0 + S2.w);

    vec3 side = normalize(cross(GalaxyN, ToCentre));
    float lon = atan(dot(dir, side), dot(dir, ToCentre));
    float lat = asin(clamp(dot(dir, GalaxyN), -1.0, 1.0));
    vec3 col = texture(MilkyWay, vec2(fract(lon / (2.0 * PI)), 0.5 - lat / PI)).rgb;
    col += vec3(step(0.9985, hash(floor(dir * 500.0) + S0.z)) * (0.7 + 0.3 * sin(S0.y * 3.0 + dir.x * 90.0)));
    col += vec3(1.0, 0.9, 0.7) * band(dot(dir, Ecliptic), 0.03) * 0.04;

    col += vec3(1.0, 0.9, 0.7) * band(length(cross(dir, normalize(SunRelS))), 0.05) * 0.3;
    if (sphere(dir, SunRelS, max(S2.x, length(SunRelS) * pix)) > 0.0) col = vec3(4.0, 3.8, 3.4);
    for (int i = 0; i < 7; i++) {
        vec3 c = Planet[i].xyz;
        float t = sphere(dir, c, max(Planet[i].w, length(c) * pix));
        if (t > 0.0) col = PLANETS[i] * (0.05 + max(dot(normalize(dir * t - c), normalize(SunRelS - c)), 0.0));
        if (i == 4) {
            float tr = dot(c, SaturnPole) / dot(dir, SaturnPole);
            float rr = length(dir * tr - c) / Planet[i].w;
            if (tr > 0.0 && rr > 1.3 && rr < 2.3 && (t < 0.0 || tr < t)) col = mix(col, vec3(0.8, 0.72, 0.55), 0.7);
        }
    }
    col += vec3(1.0, 0.85, 0.7) * S2.z * 0.02 / (1.0001 - dot(dir, normalize(Planet[3].xyz)));

    if (S1.x > 0.5) {
        float tm = sphere(dir, MoonRel, S1.w);
        if (tm > 0.0) col = vec3(0.6) * (0.03 + max(dot(normalize(dir * tm - MoonRel), SunDir), 0.0));
        float te = sphere(dir, EarthRel, 1.0);
        if (te > 0.0) {
            vec3 n = normalize(dir * te - EarthRel);
            float elon = atan(dot(n, EarthZ), dot(n, EarthX));
            float elat = asin(clamp(dot(n, EarthY), -1.0, 1.0));
            vec3 ground = texture(EarthDay, vec2(fract(elon / (2.0 * PI)), 0.5 - elat / PI)).rgb;
            col = ground * (0.05 + max(dot(n, SunDir), 0.0)) + vec3(1.0, 0.79, 0.63) * band(1.0 - dot(n, SiteN), 1e-4);
        }
    }

    vec2 rock = floor(p * 18.0 + vec2(S0.y * 6.0, 0.0));
    col += vec3(0.5, 0.45, 0.4) * S2.y * step(0.97, hash(vec3(rock, S0.z)));
    float streak = step(0.93, hash(vec3(floor(atan(dot(dir, CamUp), dot(dir, CamRight)) * 60.0), 0.0, S0.z)));
    col += vec3(1.0, 0.9, 0.8) * streak * S1.y * length(cross(dir, CamFwd)) * 0.6;
    col = mix(col, vec3(1.0, 0.45, 0.12), S1.z * (0.3 + 0.5 * smoothstep(0.3, 1.2, length(p))));

    fragColor = vec4(mix(texture(DiffuseSampler, texCoord).rgb, col, S0.w), 1.0);
}
