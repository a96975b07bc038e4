#version 330 core

// Sprite colour index map (red: index, green: palette id) and normal map into the geometry buffers.
in vec4 v_color;
in vec2 v_texCoords;
flat in float v_shadowId;

uniform sampler2D u_texture;
uniform sampler2D u_normals;

out vec4 o_color;
out vec4 o_normal;
out vec4 o_depth;

void main() {
    vec4 index = texture(u_texture, v_texCoords);
    if (index.a == 0.0) {
        discard;
    }
    // sprite normal maps: x right, y up, z to the viewer; the geometry buffer has z up
    vec3 n = texture(u_normals, v_texCoords).rgb;
    o_color = vec4(index.rg, 0.0, 1.0);
    o_normal = vec4(n.r, 1.0 - n.b, n.g, 1.0);
    o_depth = vec4(gl_FragCoord.z, v_shadowId, 0.0, 1.0);
}
