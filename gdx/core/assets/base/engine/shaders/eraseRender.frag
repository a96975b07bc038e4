#version 330 core

// Shows the stencil canvas as it will be after erasing; drawn with premultiplied alpha blending.
in vec4 v_color;
in vec2 v_texCoords;

uniform sampler2D u_texture;
uniform sampler2D u_mask;

out vec4 o_color;

void main() {
    vec4 color = v_color * texture(u_texture, v_texCoords);
    color.a *= 1.0 - texture(u_mask, v_texCoords).a;
    o_color = vec4(color.rgb * color.a, color.a);
}
