#version 330 core

// Shadow map of the directional light (orthographic): depth moments and occluder id.
in vec3 v_worldPosition;
flat in int v_shadowId;

out vec4 o_depth;
out int o_shadowId;

void main() {
    float depth = gl_FragCoord.z;
    o_depth = vec4(depth, depth * depth, 0.0, 1.0);
    o_shadowId = v_shadowId;
}
