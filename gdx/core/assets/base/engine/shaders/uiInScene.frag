#version 330 core

// In-scene UI (floor markers, paths, outlines, hover) from the UI skin atlas.
in vec4 v_color;
in vec2 v_texCoords;

uniform sampler2D u_texture;

out vec4 o_uiTint;
out vec4 o_uiColor;

void main() {
    vec4 color = v_color * texture(u_texture, v_texCoords);
    if (color.a == 0.0) {
        discard;
    }
    o_uiTint = vec4(0.0);
    o_uiColor = color;
}
