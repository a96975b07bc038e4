#version 330 core

// Clears the in-scene UI target and gives it the depth of the scene geometry.
in vec2 v_texCoords;

uniform sampler2D u_geometryDepth;

out vec4 o_uiTint;
out vec4 o_uiColor;

void main() {
    gl_FragDepth = texture(u_geometryDepth, v_texCoords).x;
    o_uiTint = vec4(0.0);
    o_uiColor = vec4(0.0);
}
