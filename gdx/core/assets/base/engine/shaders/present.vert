#version 330 core
#pragma gdx include("include/quad.glsl")

uniform vec4 u_texScale; // xy: used area of the scene texture, zw: of the game UI texture

out vec2 v_sceneTexCoords;
out vec2 v_uiTexCoords;

void main() {
    v_sceneTexCoords = a_position.xy * u_texScale.xy;
    v_uiTexCoords = a_position.xy * u_texScale.zw;
    gl_Position = quadPosition(a_position.xy);
}
