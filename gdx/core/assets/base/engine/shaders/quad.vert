#version 330 core
#pragma gdx include("include/quad.glsl")

out vec2 v_texCoords;

void main() {
    v_texCoords = a_position.xy;
    gl_Position = quadPosition(a_position.xy);
}
