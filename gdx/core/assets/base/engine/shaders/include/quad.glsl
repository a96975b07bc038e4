// ScreenQuad draws the unit square (0,0)-(1,1), its corners at location 0 (Alias.Position).
// The matrices the callers set with it (u_mvp, u_projTrans) are orthographic cameras spanning the
// bound viewport, so the square covers the viewport: p in 0..1 maps to p * 2 - 1 in clip space.
layout(location = 0) in vec3 a_position;

vec4 quadPosition(vec2 p) {
    return vec4(p * 2.0 - 1.0, 0.0, 1.0);
}
