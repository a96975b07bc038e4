#version 330 core
#pragma gdx include("include/quad.glsl")

uniform vec4 u_xyXform; // covered part of the viewport, 0..1: offset xy, size zw
uniform vec4 u_uvXform; // texture area of the whole viewport: offset xy, scale zw

out vec2 v_texCoords;

void main() {
    vec2 p = u_xyXform.xy + a_position.xy * u_xyXform.zw;
    v_texCoords = u_uvXform.xy + p * u_uvXform.zw;
    gl_Position = quadPosition(p);
}
