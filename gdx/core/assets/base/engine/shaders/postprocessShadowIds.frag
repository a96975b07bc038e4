#version 330 core

// Occluder id of the nearer of the static and the sprite shadow maps.
in vec2 v_texCoords;

uniform sampler2D u_depthStatic;
uniform sampler2D u_depthSprites;
uniform isampler2D u_shadowIdsStatic;
uniform isampler2D u_shadowIdsSprites;

out int o_shadowId;

void main() {
    float depthStatic = texture(u_depthStatic, v_texCoords).x;
    float depthSprites = texture(u_depthSprites, v_texCoords).x;
    o_shadowId = depthStatic <= depthSprites
            ? texture(u_shadowIdsStatic, v_texCoords).x
            : texture(u_shadowIdsSprites, v_texCoords).x;
}
