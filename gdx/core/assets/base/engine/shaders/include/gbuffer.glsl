// Inputs of the light sampling passes: world positions of the light prepass and the buffers of
// the geometry pass.
uniform sampler2D u_worldPositions;          // xyz in shadow world space, w = 1 where geometry is
uniform sampler2D u_geometryNormals;         // normal * 0.5 + 0.5
uniform sampler2D u_geometryDepthAndShadowId; // x: depth, y: shadow id of the surface

in vec2 v_texCoords;

vec3 geometryNormal() {
    return normalize(texture(u_geometryNormals, v_texCoords).rgb * 2.0 - 1.0);
}

int geometryShadowId() {
    return int(texture(u_geometryDepthAndShadowId, v_texCoords).y + 0.5);
}
