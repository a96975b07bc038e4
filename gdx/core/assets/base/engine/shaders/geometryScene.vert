#version 330 core

// VoxelSpriteTopologyMesh: position and normal in geometry world space, colour index in byte 0
// and palette id in byte 1 of the packed colour
layout(location = 0) in vec3 a_position;
layout(location = 1) in vec3 a_normal;
layout(location = 2) in uvec4 a_colorPacked;

uniform mat4 u_mvp;

out vec3 v_normal;
flat out uvec4 v_colorPacked;

void main() {
    v_normal = a_normal;
    v_colorPacked = a_colorPacked;
    gl_Position = u_mvp * vec4(a_position, 1.0);
}
