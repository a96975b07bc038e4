#version 330 core

// Shown while the assets are packed: lines of colour from the noise texture, changing with time.
in vec2 v_texCoords;

uniform sampler2D u_texture;
uniform float u_iDate; // seconds, 0..4
uniform float u_fade;

out vec4 o_color;

void main() {
    int frame = int(u_iDate * 25.0);
    int line = int(gl_FragCoord.y) / 3;
    vec3 color = texelFetch(u_texture, ivec2(frame & 255, (line + frame * 7) & 255), 0).rgb;
    o_color = vec4(color * 0.6 * u_fade, 1.0);
}
