#version 330 core

// Merges the static and the sprite shadow maps: the nearer occluder wins.
in vec2 v_texCoords;

uniform sampler2D u_depthStatic;
uniform sampler2D u_depthSprites;

out vec4 o_depth;

void main() {
    vec2 depthStatic = texture(u_depthStatic, v_texCoords).xy;
    vec2 depthSprites = texture(u_depthSprites, v_texCoords).xy;
    o_depth = vec4(depthStatic.x <= depthSprites.x ? depthStatic : depthSprites, 0.0, 1.0);
}
