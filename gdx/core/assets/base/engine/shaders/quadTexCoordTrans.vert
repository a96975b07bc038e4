#version 330 core
#pragma gdx include("include/quad.glsl")

uniform vec4 u_texCoordTrans; // sampled texture area: offset xy, scale zw

out vec2 v_texCoords;

void main() {
    v_texCoords = u_texCoordTrans.xy + a_position.xy * u_texCoordTrans.zw;
    gl_Position = quadPosition(a_position.xy);
}
