#version 330 core

// Scene and game UI to the screen; the UI target holds colour premultiplied by its coverage.
in vec2 v_sceneTexCoords;
in vec2 v_uiTexCoords;

uniform sampler2D u_texture; // composition
uniform sampler2D u_uiGame;
uniform vec4 u_texScale;
uniform vec4 u_sampleProperties0; // camera sub-sample xy, up-sample zw, in screen pixels
uniform vec4 u_sampleProperties1; // viewport size xy, green screen, debug grid
uniform vec4 u_sampleProperties2; // scene upscale, fade, UI upscale, UI fade

out vec4 o_color;

void main() {
    vec2 sceneTexCoords = v_sceneTexCoords;
    // both variants read every uniform, so they share uniform locations (the renderer looks them up once for all
    // variants); without smooth scrolling the renderer sets u_sampleProperties0 to zero
    sceneTexCoords += (u_sampleProperties0.xy + u_sampleProperties0.zw) / max(u_sampleProperties1.xy, vec2(1.0)) * u_texScale.xy;
    vec3 scene = texture(u_texture, sceneTexCoords).rgb;
    scene = mix(scene, vec3(0.0, 1.0, 0.0), u_sampleProperties1.z);
    vec4 ui = texture(u_uiGame, v_uiTexCoords);
    vec3 color = scene * (1.0 - clamp(ui.a, 0.0, 1.0)) + ui.rgb;
    o_color = vec4(color * u_sampleProperties2.y, 1.0);
}
