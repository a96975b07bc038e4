#version 330 core

// Shadow world position of the visible surface, for the light sampling passes.
in vec3 v_worldPosition;
flat in int v_shadowId;

out vec4 o_worldPosition;
out vec4 o_shadowId;

void main() {
    o_worldPosition = vec4(v_worldPosition, 1.0);
    o_shadowId = vec4(float(v_shadowId), 0.0, 0.0, 1.0);
}
