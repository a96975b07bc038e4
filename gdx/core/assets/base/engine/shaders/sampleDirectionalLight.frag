#version 330 core
#pragma gdx include("include/gbuffer.glsl")
#pragma gdx include("include/shadow.glsl")

// Directional light into the accumulation target: darkness = 1 - (ambient + lit part).
uniform sampler2D u_shadowMapDepth;
uniform isampler2D u_shadowMapShadowIds;
uniform mat4 u_mvLight;
uniform mat4 u_mvpLight;
uniform vec4 u_lightProperties; // far, ambient, intensity, normals scale

out vec4 o_lightColor;
out vec4 o_lightAccum;

void main() {
    vec4 world = texture(u_worldPositions, v_texCoords);
    float light = u_lightProperties.y + u_lightProperties.z;
    if (world.w > 0.0) {
        vec3 toLight = normalize(transpose(mat3(u_mvLight)) * vec3(0.0, 0.0, 1.0));
        float lambert = mix(1.0, max(dot(geometryNormal(), toLight), 0.0), u_lightProperties.w);
        vec4 lightPosition = u_mvpLight * vec4(world.xyz, 1.0);
        vec3 shadowCoords = lightPosition.xyz / lightPosition.w * 0.5 + 0.5;
        float shadow = 1.0;
        if (all(greaterThanEqual(shadowCoords.xy, vec2(0.0))) && all(lessThanEqual(shadowCoords.xy, vec2(1.0)))) {
            shadow = shadowFactor(texture(u_shadowMapDepth, shadowCoords.xy).xy, shadowCoords.z);
            int receiver = geometryShadowId();
            if (receiver != 0 && texture(u_shadowMapShadowIds, shadowCoords.xy).x == receiver) {
                shadow = 1.0; // no shadow of a sprite on itself
            }
        }
        light = u_lightProperties.y + u_lightProperties.z * lambert * shadow;
    }
    o_lightColor = vec4(0.0, 0.0, 0.0, 1.0);
    o_lightAccum = vec4(vec3(1.0 - clamp(light, 0.0, 1.0)), 1.0);
}
