#pragma gdx include("gbuffer.glsl")

uniform mat4 u_modelTransformInverse; // world to the light volume, radius 1
uniform vec4 u_lightPosition;         // xyz in shadow world space, w: height
uniform vec4 u_lightProperties;       // intensity, normals scale, falloff range factor, falloff exponent
uniform vec4 u_lightColor;            // premultiplied by its alpha

out vec4 o_lightColor;
out vec4 o_lightAccum;

// Light amount reaching the world position, before shadows.
float pointLightAmount(vec3 world, vec3 normal) {
    float r = length((u_modelTransformInverse * vec4(world, 1.0)).xyz);
    float falloff = clamp((1.0 - r) / max(u_lightProperties.z, 0.001), 0.0, 1.0);
    falloff = pow(falloff, max(u_lightProperties.w, 0.001));
    float lambert = max(dot(normal, normalize(u_lightPosition.xyz - world)), 0.0);
    return u_lightProperties.x * falloff * mix(1.0, lambert, u_lightProperties.y);
}

// The accumulation target blends with GL_FUNC_REVERSE_SUBTRACT (dst - src): the light takes
// its amount off the darkness and adds its color.
void writePointLight(float amount) {
    o_lightColor = vec4(-u_lightColor.rgb * amount, 1.0);
    o_lightAccum = vec4(vec3(amount), 1.0);
}
