#version 330 core

// Tint of objects and sprites: their colour index map's shape in the tint colour.
in vec4 v_color;
in vec2 v_texCoords;

uniform sampler2D u_texture;

out vec4 o_uiTint;
out vec4 o_uiColor;

void main() {
    if (texture(u_texture, v_texCoords).a == 0.0) {
        discard;
    }
    o_uiTint = v_color;
    o_uiColor = vec4(0.0);
}
