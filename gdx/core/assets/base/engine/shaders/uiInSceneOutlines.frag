#version 330 core

// Shape of outlined objects and sprites, in the outline colour.
in vec4 v_color;
in vec2 v_texCoords;

uniform sampler2D u_texture;

out vec4 o_color;

void main() {
    if (texture(u_texture, v_texCoords).a == 0.0) {
        discard;
    }
    o_color = v_color;
}
