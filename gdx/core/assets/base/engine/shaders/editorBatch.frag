#version 330 core

// The editor UI's batch (BaseUI.EditorSpriteBatch): u_fade scales RGB and keeps alpha, as the
// editor's shape renderer fades its colours.
in vec4 v_color;
in vec2 v_texCoords;

uniform sampler2D u_texture;
uniform float u_fade;

out vec4 o_color;

void main() {
    o_color = v_color * texture(u_texture, v_texCoords);
    o_color.rgb *= u_fade;
}
