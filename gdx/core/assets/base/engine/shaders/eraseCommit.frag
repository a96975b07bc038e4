#version 330 core

// Writes the stencil canvas back without the erased pixels: the mask's alpha takes the alpha.
in vec4 v_color;
in vec2 v_texCoords;

uniform sampler2D u_texture;
uniform sampler2D u_mask;

out vec4 o_color;

void main() {
    vec4 color = v_color * texture(u_texture, v_texCoords);
    color.a *= 1.0 - texture(u_mask, v_texCoords).a;
    o_color = color;
}
