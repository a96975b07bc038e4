#version 330 core

// Effect sprites, shadow effect sprites and fog of war: texture times tint.
in vec4 v_color;
in vec2 v_texCoords;

uniform sampler2D u_texture;

out vec4 o_color;

void main() {
    vec4 color = v_color * texture(u_texture, v_texCoords);
#ifdef ADDITIVE
    if (color.a == 0.0) {
        discard;
    }
#endif
    o_color = color;
}
