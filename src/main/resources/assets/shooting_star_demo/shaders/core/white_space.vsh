#version 150

in vec3 Position;
in vec2 UV0;
in vec4 Color;

uniform mat4 ModelViewMat;
uniform mat4 ProjMat;

// SaoUi packs each quad's parameters into its vertices: the texture coordinates are the quad's size
// (or a mirror shard's centre) plus a quarter, the far corners a further half; the colour bytes are
// the shape's parameters, the alpha byte 0x80 | flags << 4 | mode.
out vec2 local;
flat out vec2 size;
flat out ivec4 params;

void main() {
    gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0);
    size = floor(UV0);
    local = (fract(UV0) - 0.25) * 2.0;
    params = ivec4(round(Color * 255.0));
}
