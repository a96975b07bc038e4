#version 330 core

// One side of a point light's shadow cube: distance to the light over its range, as moments.
in vec3 v_worldPosition;
flat in int v_shadowId;

uniform vec4 u_properties; // light position xyz, range

out vec4 o_depth;
out int o_shadowId;

void main() {
    float depth = distance(v_worldPosition, u_properties.xyz) / u_properties.w;
    o_depth = vec4(depth, depth * depth, 0.0, 1.0);
    o_shadowId = v_shadowId;
}
