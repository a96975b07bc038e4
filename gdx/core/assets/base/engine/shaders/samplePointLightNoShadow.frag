#version 330 core
#pragma gdx include("include/pointLight.glsl")

void main() {
    vec4 world = texture(u_worldPositions, v_texCoords);
    if (world.w == 0.0) {
        discard;
    }
    writePointLight(pointLightAmount(world.xyz, geometryNormal()));
}
