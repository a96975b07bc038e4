#version 330 core
#pragma gdx include("include/sprite.glsl")

void main() {
    v_color = a_color;
    v_texCoords = a_texCoord0;
    v_depthScalar = a_depthScalar;
    v_shadowId = a_shadowId;
    gl_Position = u_mvp * vec4(a_position, 1.0);
}
