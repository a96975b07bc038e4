#version 330 core

in vec3 v_normal;
in vec2 v_texCoords;

uniform sampler2D u_texture; // colour index texture

out vec4 o_color;
out vec4 o_normal;
out vec4 o_depth;

void main() {
    o_color = vec4(texture(u_texture, v_texCoords).rg, 0.0, 1.0);
    o_normal = vec4(normalize(v_normal) * 0.5 + 0.5, 1.0);
    o_depth = vec4(gl_FragCoord.z, 0.0, 0.0, 1.0);
}
