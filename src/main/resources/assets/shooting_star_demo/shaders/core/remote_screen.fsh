#version 150

uniform vec4 ColorModulator;

in vec2 texCoord;
in vec4 vertexColor;

out vec4 fragColor;

// RemoteRenderer gives the screen u = step * 4 +- 1 (step 0..20: progress to the strike in
// twentieths) and v = +-1, and the colour (scroll clock, power-on, beat phase, impact flash).
void main() {
    float stage = floor((texCoord.x + 2.0) / 4.0);
    vec2 p = vec2(texCoord.x - stage * 4.0, texCoord.y);
    float clock = vertexColor.r;
    float powerOn = vertexColor.g;
    float beat = vertexColor.b;
    float impact = vertexColor.a;

    // Scan lines scrolling up with the clock, brightest just after each beat.
    float scan = 0.8 + 0.2 * sin((p.y * 0.5 + 0.5 - clock) * 6.2831853 * 6.0);
    vec3 lit = vec3(0.15, 0.65, 0.95) * scan * (0.7 + 0.3 * (1.0 - beat));
    // The progress bar along the bottom edge.
    float bar = p.y < -0.7 && p.x * 0.5 + 0.5 <= stage / 20.0 ? 1.0 : 0.0;
    lit = mix(lit, vec3(1.0, 0.8, 0.3), bar);
    vec3 color = mix(vec3(0.02, 0.03, 0.04), lit, powerOn);
    color = mix(color, vec3(1.0), impact);
    fragColor = vec4(color, 1.0) * ColorModulator;
}
