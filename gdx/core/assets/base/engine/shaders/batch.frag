#version 330 core

in vec4 v_color;
in vec2 v_texCoords;

uniform sampler2D u_texture;
#ifdef FADE
// The editor UI's batch (BaseUI.EditorSpriteBatch): u_fade scales RGB and keeps alpha, as the
// editor's shape renderer fades its colours.
uniform float u_fade;
#endif

out vec4 o_color;

void main() {
    o_color = v_color * texture(u_texture, v_texCoords);
#ifdef FADE
    o_color.rgb *= u_fade;
#endif
}
