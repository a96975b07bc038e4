#version 330 core

// One pixel wide outline around the shapes of the outline pass.
in vec2 v_texCoords;

uniform sampler2D u_outlines;

out vec4 o_color;

void main() {
    vec2 texel = 1.0 / vec2(textureSize(u_outlines, 0));
    if (texture(u_outlines, v_texCoords).a > 0.0) {
        o_color = vec4(0.0);
        return;
    }
    vec4 x = max(texture(u_outlines, v_texCoords + vec2(texel.x, 0.0)), texture(u_outlines, v_texCoords - vec2(texel.x, 0.0)));
    vec4 y = max(texture(u_outlines, v_texCoords + vec2(0.0, texel.y)), texture(u_outlines, v_texCoords - vec2(0.0, texel.y)));
    o_color = max(x, y);
}
