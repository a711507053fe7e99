#version 150

uniform vec4 ColorModulator;

in vec2 texCoord;
in vec4 vertexColor;

out vec4 fragColor;

// RemoteRenderer gives each glow u = kind * 4 +- 1 and v = +-1: the kind (0 halo, 1 ring, 2 star)
// is the nearest multiple of four, and what is left is the position across the quad.
void main() {
    float kind = floor((texCoord.x + 2.0) / 4.0);
    vec2 p = vec2(texCoord.x - kind * 4.0, texCoord.y);
    float r = length(p);
    float glow;
    if (kind < 0.5) {
        glow = pow(clamp(1.0 - r, 0.0, 1.0), 2.0);
    } else if (kind < 1.5) {
        glow = exp(-pow((r - 0.7) / 0.12, 2.0));
    } else {
        // Four rays along the axes around a bright core.
        float rays = max(exp(-abs(p.x) * 10.0), exp(-abs(p.y) * 10.0));
        glow = clamp(1.0 - r, 0.0, 1.0) * max(rays, pow(clamp(1.0 - r * 2.5, 0.0, 1.0), 2.0));
    }
    if (glow <= 0.0) discard;
    fragColor = vec4(vertexColor.rgb, vertexColor.a * glow) * ColorModulator;
}
