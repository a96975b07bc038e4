#version 330 core

// TriangleMeshObject as MeshFileReader lays it out
layout(location = 0) in vec3 a_position;
layout(location = 1) in vec3 a_normal;
layout(location = 3) in vec2 a_texCoord0;

uniform mat4 u_mvp;
uniform mat3 u_normalTransform; // inverse of the model rotation

out vec3 v_normal;
out vec2 v_texCoords;

void main() {
    v_normal = a_normal * u_normalTransform;
    v_texCoords = a_texCoord0;
    gl_Position = u_mvp * vec4(a_position, 1.0);
}
