#version 330 core

// The frame mark: the mask blended into the copied box at Strength (one 8-bit step).

uniform sampler2D DiffuseSampler; // the box as it was, box-sized
uniform sampler2D AuxSampler;     // the mask, rows top-down as in its file
uniform vec4 Box;                 // x, y, w, h in framebuffer pixels
uniform float Strength;

out vec4 fragColor;

void main() {
    vec2 uv = (gl_FragCoord.xy - Box.xy) / Box.zw;
    vec4 scene = texture(DiffuseSampler, uv);
    vec4 mask = texture(AuxSampler, vec2(uv.x, 1.0 - uv.y));
    fragColor = vec4(mix(scene.rgb, mask.rgb, mask.a * Strength), scene.a);
}
