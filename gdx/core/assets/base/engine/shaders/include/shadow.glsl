// Shadow maps hold the moments (depth, depth^2) of the nearest occluder (variance shadow maps).
uniform vec2 u_shadowBias; // x: bias, y: light bleeding reduction

float shadowFactor(vec2 moments, float depth) {
    if (depth - u_shadowBias.x <= moments.x) {
        return 1.0;
    }
    float variance = max(moments.y - moments.x * moments.x, u_shadowBias.x);
    float d = depth - moments.x;
    float p = variance / (variance + d * d);
    return clamp((p - u_shadowBias.y) / (1.0 - u_shadowBias.y), 0.0, 1.0);
}
