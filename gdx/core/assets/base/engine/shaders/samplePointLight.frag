#version 330 core
#pragma gdx include("include/pointLight.glsl")
#pragma gdx include("include/shadow.glsl")

uniform samplerCube u_shadowMapDepth;
uniform isamplerCube u_shadowMapShadowIds;
uniform float u_lightRange;

void main() {
    vec4 world = texture(u_worldPositions, v_texCoords);
    if (world.w == 0.0) {
        discard;
    }
    float amount = pointLightAmount(world.xyz, geometryNormal());
    vec3 direction = world.xyz - u_lightPosition.xyz;
    float shadow = shadowFactor(texture(u_shadowMapDepth, direction).xy, length(direction) / u_lightRange);
    int receiver = geometryShadowId();
    if (receiver != 0 && texture(u_shadowMapShadowIds, direction).x == receiver) {
        shadow = 1.0; // no shadow of a sprite on itself
    }
    writePointLight(amount * shadow);
}
