#version 330 core

// Cross-fade of two slide images (textures loaded from files, first row at the top).
in vec2 v_sceneTexCoords;

uniform sampler2D u_texture;
uniform sampler2D u_blendTexture;
uniform vec4 u_blendProperties; // time, blend, slide counter, -

out vec4 o_color;

void main() {
    vec2 texCoords = vec2(v_sceneTexCoords.x, 1.0 - v_sceneTexCoords.y);
    vec3 color = mix(texture(u_texture, texCoords).rgb, texture(u_blendTexture, texCoords).rgb, u_blendProperties.y);
    o_color = vec4(color, 1.0);
}
