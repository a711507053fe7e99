#version 330 core

// Light rays fanning from the gun's muzzle over the frame: they build with the charge, die in
// the implosion and burst at the shot.

uniform sampler2D DiffuseSampler;
uniform vec2 ScreenSize;
uniform vec2 Muzzle; // on screen, half-height units from the centre, y up
uniform vec4 R0;     // charge, implode, seconds since the shot (-1 before), seconds

in vec2 texCoord;
out vec4 fragColor;

void main() {
    vec3 col = texture(DiffuseSampler, texCoord).rgb;
    vec2 p = (gl_FragCoord.xy - 0.5 * ScreenSize) / (0.5 * ScreenSize.y);
    vec2 toMuzzle = Muzzle - p;
    float strength = R0.x * (1.0 - R0.y) + (R0.z >= 0.0 ? 2.0 * exp(-R0.z * 2.0) : 0.0);

    vec2 muzzleUv = 0.5 + Muzzle * 0.5 * ScreenSize.y / ScreenSize;
    vec3 rays = vec3(0.0);
    for (int i = 0; i < 16; i++) {
        rays += max(texture(DiffuseSampler, mix(texCoord, muzzleUv, float(i) / 16.0)).rgb - 0.5, 0.0);
    }
    float angle = atan(toMuzzle.y, toMuzzle.x);
    float spokes = pow(0.5 + 0.5 * sin(angle * 24.0 + R0.w * 1.5) * sin(angle * 7.0 - R0.w), 4.0);
    col += (rays / 16.0 + vec3(1.0, 0.55, 0.6) * spokes / (1.0 + 4.0 * length(toMuzzle))) * strength;
    fragColor = vec4(col, 1.0);
}
