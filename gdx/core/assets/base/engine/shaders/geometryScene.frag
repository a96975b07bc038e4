#version 330 core

in vec3 v_normal;
flat in uvec4 v_colorPacked;

out vec4 o_color;  // colour index, palette id; alpha 0.5: the static scene (sprites and meshes write 1,
                   // the sprite mesh builder keeps only pixels of full alpha)
out vec4 o_normal;
out vec4 o_depth;  // depth, shadow id

void main() {
    o_color = vec4(float(v_colorPacked.x) / 255.0, float(v_colorPacked.y) / 255.0, 0.0, 0.5);
    o_normal = vec4(normalize(v_normal) * 0.5 + 0.5, 1.0);
    o_depth = vec4(gl_FragCoord.z, 0.0, 0.0, 1.0);
}
